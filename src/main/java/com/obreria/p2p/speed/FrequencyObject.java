/*
 * Counts events in a sliding two-second window so callers can cap events per second. update
 * appends the current time, getFrequency first evicts timestamps older than 2000 ms and then
 * divides the count by the time since the oldest kept one, and canDo asks whether one more event
 * would keep the rate at or under a limit without recording it. All three methods lock the
 * instance, so eviction and appends never interleave.
 */
package com.obreria.p2p.speed;

import java.util.LinkedList;

public class FrequencyObject {

    private static final int NUM_MS_AVERAGE = 2000;

    private final LinkedList<Long> timestamps = new LinkedList<>();

    // test if can go, without update
    public synchronized boolean canDo(int maxSpeedPerSecond) {
        // fast-test
        if (getFrequency() > maxSpeedPerSecond)
            return false;

        // then test for real
        if (timestamps.size() == 0)
            return true;

        long real = System.currentTimeMillis() - timestamps.getFirst();
        // Example: three timestamps, the oldest 500 ms ago, gives (3+1)*1000/500 = 8 per second.
        double newFrequency = (timestamps.size() + 1) * 1000.0 / real;
        // real of 0 means the oldest timestamp is from this millisecond; that case always passes.
        return real <= 0 || newFrequency <= maxSpeedPerSecond;
    }

    public synchronized double getFrequency() {
        long ts = System.currentTimeMillis();

        //remove all timestamps older than NUM_MS_AVERAGE
        while (timestamps.size() > 0) {
            if (timestamps.getFirst() + NUM_MS_AVERAGE < ts) {
                timestamps.removeFirst();
            } else {
                break;
            }
        }

        if (timestamps.size() < 1)
            return 0;

        ts -= timestamps.getFirst();
        if (ts <= 0) {
            return 0;
        }

        return timestamps.size() * 1000.0 / ts;
    }

    public synchronized void update() {
        timestamps.addLast(System.currentTimeMillis());
    }
}
