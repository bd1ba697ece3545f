/*
 * Declares an empty class with no fields or methods.
 */
package com.belberio.equalizerplus.visualizer.sound;

public class TrackerActionManager {
}
