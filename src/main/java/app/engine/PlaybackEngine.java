package app.engine;

/**
 * The loader handed to {@code ImageLoaderHolder.ImageLoaderProvider#init}. Its callers call none
 * of its members.
 */
public interface PlaybackEngine {
}
