package com.obreria.h5player.routine.task.impl;

import java.util.Comparator;

final class VolumeItemStartComparator implements Comparator<TimerTaskVolume.VolumeItem> {
    VolumeItemStartComparator() {
    }

    /**
     * Returns the second item's start minus the first item's start, so items sort by descending
     * start.
     */
    public final int compare(TimerTaskVolume.VolumeItem first, TimerTaskVolume.VolumeItem second) {
        return -(int) (first.start - second.start);
    }
}
