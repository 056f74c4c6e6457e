package app.statedrawable;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

@SuppressLint("RestrictedAPI")
class StateListDrawable extends DrawableContainer {
  private boolean mutated;
  private StateListState constantState;


  @Override
  public void applyTheme(Resources.Theme t) {
    super.applyTheme(t);
    // Re-runs selection so the shown child follows the state after the theme is applied.
    onStateChange(getState());
  }

  @Override
  DrawableContainer.DrawableContainerState cloneConstantState() {
    return createConstantState();
  }

  @Override
  void setConstantState(DrawableContainerState state) {
    super.setConstantState(state);
    if (state instanceof StateListState) {
      constantState = (StateListState)state;
    }
  }

  StateListState createConstantState() {
    return new StateListState(constantState, this, null);
  }

  @Override
  public boolean isStateful() {
    return true;
  }

  @Override
  public Drawable mutate() {
    if (!mutated) {
      super.mutate();
      // Gives this drawable its own copies of the state arrays, once, so later edits do not reach
      // drawables sharing the old arrays.
      constantState.mutate();
      mutated = true;
    }
    return this;
  }

  @Override
  protected boolean onStateChange(int[] stateSet) {
    boolean changed = super.onStateChange(stateSet);

    int idx = constantState.indexOfMatchingState(stateSet);
    if (idx < 0) {
      idx = constantState.indexOfMatchingState(StateSet.WILD_CARD);
    }

    // selectDrawable is called first so it still runs when the parent already reported a change.
    return selectDrawable(idx) || changed;
  }

  StateListDrawable(StateListState state, Resources res) {
    setConstantState(new StateListState(state, this, res));
    onStateChange(getState());
  }

  StateListDrawable() {
  }

  static class StateListState extends DrawableContainerState {
    int[][] stateSets;

    StateListState(StateListState orig, StateListDrawable owner, Resources res) {
      super(orig, owner, res);
      if (orig != null) {
        stateSets = orig.stateSets;
      } else {
        stateSets = new int[drawables.length][];
      }
    }

    @Override
    void mutate() {
      final int[][] originalStateSets = stateSets;
      final int[][] newStateSets = new int[originalStateSets.length][];
      for (int i = originalStateSets.length - 1; i >= 0; i--) {
        newStateSets[i] = originalStateSets[i] != null ? originalStateSets[i].clone() : null;
      }
      stateSets = newStateSets;
    }

    /**
     * Order decides priority: the lowest matching index wins, and -1 means no child among
     * numChildren matches.
     */
    final int indexOfMatchingState(int[] stateSet) {
      final int[][] stateSets = this.stateSets;
      final int count = this.numChildren;
      for (int i = 0; i < count; i++) {
        if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
          return i;
        }
      }
      return -1;
    }

    @Override
    public Drawable newDrawable() {
      return new StateListDrawable(this, null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
      return new StateListDrawable(this, res);
    }
  }
}
