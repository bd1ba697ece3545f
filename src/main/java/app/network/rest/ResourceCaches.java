package app.network.rest;

/**
 * The download caches handed to each player. The players stream through their media player,
 * which reads the tracks itself, so nothing is kept here.
 */
public class ResourceCaches {
}
