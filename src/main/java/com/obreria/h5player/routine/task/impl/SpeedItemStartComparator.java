package com.obreria.h5player.routine.task.impl;

import java.util.Comparator;

final class SpeedItemStartComparator implements Comparator<TimerTaskDownloadSpeed.SpeedItem> {
    SpeedItemStartComparator() {
    }

    /**
     * Returns the second item's start minus the first item's start, so items sort by descending
     * start.
     */
    public final int compare(TimerTaskDownloadSpeed.SpeedItem first, TimerTaskDownloadSpeed.SpeedItem second) {
        return -(int) (first.start - second.start);
    }
}
