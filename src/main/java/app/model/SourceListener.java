package app.model;

/**
 * Told by {@link App} when one of its music sources changes or goes away.
 */
public interface SourceListener {

    /**
     * @param index position of the source in {@link App#getSources()} before it went away
     */
    void onSourceDisconnected(AsyncResult source, int index);

    /**
     * @param index position of the source in {@link App#getSources()}
     */
    void onSourceChanged(AsyncResult source, int index);
}
