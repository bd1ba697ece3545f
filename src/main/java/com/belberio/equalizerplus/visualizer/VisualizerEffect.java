/*
 * Holds one visualizer effect's display-name string resource, the id VisualizerManager passes to
 * the renderer, and the sound data type it uses to initialize audio capture; nothing changes after
 * construction.
 */
package com.belberio.equalizerplus.visualizer;

public class VisualizerEffect {

    private int nameId;
    private String id;
    private int soundDataType;

    public VisualizerEffect(int nameId, String id, int soundDataType) {
        this.nameId = nameId;
        this.id = id;
        this.soundDataType = soundDataType;
    }

    public int getNameId() {
        return nameId;
    }

    public String getId() {
        return id;
    }

    public int getSoundDataType() {
        return soundDataType;
    }
}
