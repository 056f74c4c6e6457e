/*
 * Abstract adapter base that supplies an item count and lets observers be removed from its private
 * DataSetObservable.
 */
package app.observer;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class ObservableAdapter {
   private final DataSetObservable observable = new DataSetObservable();

   public abstract int getCount();

   public final void unregisterObserver(DataSetObserver observer) {
     observable.unregisterObserver(observer);
   }

}
