package task;

import android.os.ConditionVariable;

/**
 * A one-shot gate: closed at start unless made open, opened by finish() or a set address, closed
 * again when the address is cleared.
 */
public class ActionTask {
    private final ConditionVariable gate;

    public ActionTask(int open) {
        gate = new ConditionVariable(open != 0);
    }

    /** Blocks until the gate opens. */
    public void awaitResult() throws InterruptedException {
        gate.block();
    }

    public void finish() {
        gate.open();
    }

    public void onAddressSet() {
        gate.open();
    }

    public void onAddressCleared() {
        gate.close();
    }
}
