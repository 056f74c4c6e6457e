package com.obreria.h5player.routine.task.impl;

import java.util.Comparator;

final class SpeedItemStartComparator implements Comparator {
    SpeedItemStartComparator() {
    }

    /**
     * Returns the second item's a minus the first item's a, so items sort by descending start.
     */
    public final int compare(Object o2, Object o1) {
        return -(int) (((TimerTaskDownloadSpeed.SpeedItem) o2).a - ((TimerTaskDownloadSpeed.SpeedItem) o1).a);
    }
}
