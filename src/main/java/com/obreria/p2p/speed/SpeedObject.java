/*
 * Tracks bytes moved in a sliding two-second window so callers can cap throughput. update appends
 * a timestamp and a size to two parallel lists and adds the size to totalBytes. getSpeed evicts
 * entries older than 2000 ms from both lists together and returns totalBytes per second since the
 * oldest kept entry. canDo asks whether adding newBytes would keep that rate at or under a limit,
 * without recording anything.
 */
package com.obreria.p2p.speed;

import java.util.LinkedList;

class SpeedObject {

    private static final int NUM_MS_AVERAGE = 2000;
    private final LinkedList<Integer> packetSizes = new LinkedList<>();
    private final LinkedList<Long> timestamps = new LinkedList<>();
    private int totalBytes = 0;


    // test if can go, without update
    public synchronized boolean canDo(int newBytes, int maxBytesPerSecond) {
        // fast-test
        if (getSpeed() > maxBytesPerSecond)
            return false;

        // then test for real
        if (timestamps.size() == 0)
            return true;

        long real = System.currentTimeMillis() - timestamps.getFirst();
        // Example: 3000 bytes kept, the oldest entry 500 ms ago, 1000 new bytes: 4000*1000/500 =
        // 8000 bytes per second.
        double speed = (totalBytes + newBytes) * 1000.0 / real;
        return real <= 0 || speed <= maxBytesPerSecond;
    }

    public synchronized double getSpeed() {
        long ts = System.currentTimeMillis();

        //remove all timestamps older than NUM_MS_AVERAGE
        while (timestamps.size() > 0) {
            if (timestamps.getFirst() + NUM_MS_AVERAGE < ts) {
                timestamps.removeFirst();
                // Each timestamp is removed together with its size, which keeps the two lists the
                // same length and totalBytes equal to the sum of the kept sizes.
                totalBytes -= packetSizes.removeFirst();

            } else {
                break;
            }
        }

        double ret = 0;

        if (totalBytes > 0) {
            if (timestamps.size() >= 1) {
                ts -= timestamps.getFirst();
                if (ts > 0) {
                    ret = totalBytes * 1000.0 / ts;
                }
            }
        } else if (totalBytes < 0) {
            // A negative total clears the whole window and getSpeed returns 0.
            totalBytes = 0;
            timestamps.clear();
            packetSizes.clear();
        }

        return ret;
    }

    public synchronized void update(int newBytes) {
        timestamps.addLast(System.currentTimeMillis());
        packetSizes.addLast(newBytes);
        totalBytes += newBytes;
    }
}
