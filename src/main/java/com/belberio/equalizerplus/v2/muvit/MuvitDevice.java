/*
 * Fixed catalogue of device models, each an id paired with a display name; because the constructor
 * is private, instances come only from getAllDevices.
 */
package com.belberio.equalizerplus.v2.muvit;

import app.util.Preconditions;

import java.util.Arrays;
import java.util.List;

class MuvitDevice {

    private final String id;
    private final String name;

    private MuvitDevice(String id, String name) {
        Preconditions.checkNotNull(id);
        Preconditions.checkNotNull(name);

        this.id = id;
        this.name = name;
    }

    /**
     * Builds a new list of thirteen devices on each call. Arrays.asList gives a fixed-size list,
     * so add or remove throws UnsupportedOperationException while set still works.
     */
    static List<MuvitDevice> getAllDevices() {
        return Arrays.asList(new MuvitDevice("HD1", "Muvit HD1"),
                new MuvitDevice("HD2", "Muvit HD2"),
                new MuvitDevice("M1B", "Muvit M1B"),
                new MuvitDevice("M2B", "Muvit M2B"),
                new MuvitDevice("M1I", "Muvit M1I"),
                new MuvitDevice("M3I", "Muvit M3I"),
                new MuvitDevice("N1W", "Muvit N1W"),
                new MuvitDevice("N2W", "Muvit N2W"),
                new MuvitDevice("N1C", "Muvit N1C"),
                new MuvitDevice("SD1", "Muvit SD1"),
                new MuvitDevice("SD2", "Muvit SD2"),
                new MuvitDevice("SPORT", "Muvit SPORT"),
                new MuvitDevice("BT_SPORT", "Muvit BT Sport")
        );
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }
}
