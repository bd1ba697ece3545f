/*
 * Base for a capture source that is attached to a host, started, stopped and released.
 */
package app.visualizer;

import app.visualizer.waves.VisualizerManager;

public abstract class VisualizerBase {
    protected VisualizerManager host = null;
    public abstract void attach(VisualizerManager host);
    public abstract void start();
    public abstract void stop();
    public abstract void release();
}
