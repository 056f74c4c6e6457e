package com.obreria.h5player.routine.task.impl;

import java.util.Comparator;

final class VolumeItemStartComparator implements Comparator {
    VolumeItemStartComparator() {
    }

    /**
     * Returns the second item's a minus the first item's a, so items sort by descending start.
     */
    public final int compare(Object o2, Object o1) {
        return -(int) (((TimerTaskVolume.VolumeItem) o2).a - ((TimerTaskVolume.VolumeItem) o1).a);
    }
}
