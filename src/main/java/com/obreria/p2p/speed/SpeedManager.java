/*
 * Lazily created singleton holding five byte-rate trackers, one per station index 0 to 4, and
 * forwarding canDo, getSpeed and update to the tracker at that index. An index outside 0 to 4
 * throws IndexOutOfBoundsException.
 */
package com.obreria.p2p.speed;

import java.util.ArrayList;

public class SpeedManager {

    private static SpeedManager instance = null;
    private ArrayList<SpeedObject> speedObjects;

    private SpeedManager() {

        speedObjects = new ArrayList<SpeedObject>(5);
        for (int i = 0; i < 5; i++) {
            speedObjects.add(new SpeedObject());
        }
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized SpeedManager instance() {
        if (instance == null) {
            instance = new SpeedManager();
        }

        return instance;
    }

    public boolean canDo(int station, int newBytes, int maxSpeedPerSecond) {
        return speedObjects.get(station).canDo(newBytes, maxSpeedPerSecond);
    }

    public double getSpeed(int station) {
        return speedObjects.get(station).getSpeed();
    }

    public void update(int station, int newBytes) {
        speedObjects.get(station).update(newBytes);
    }
}
