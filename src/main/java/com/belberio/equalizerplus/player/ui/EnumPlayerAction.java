package com.belberio.equalizerplus.player.ui;

/**
 * Enumerate all the actions that can be made in media player
 *
 */
public enum EnumPlayerAction {
    /*
     * go to next track
     */
    CLICK_NEXT,
    /*
     * go to previous track
     */
    CLICK_PREVIOUS,
    /*
     * play or pause track
     */
    CLICK_PLAY,
    /*
     * click on repeat button
     */
    CLICK_REPEAT,
    /*
     * click on shuffle button
     */
    CLICK_SHUFFLE,
    /*
     * move progress bar
     */
    MOVE_PROGRESS,
    /*
     * open the library with the
     * current category and index of music being played
     */
    CLICK_PLAYER_MUSIC,
    /*
     * open the library to title library
     */
    CLICK_LIBRARY_TITLE,
    /*
     * open the library to artist library
     */
    CLICK_LIBRARY_ARTIST,
    /*
     * open the library to album library
     */
    CLICK_LIBRARY_ALBUM,
    /*
     * open the library to playlist library
     */
    CLICK_LIBRARY_PLAYLIST
}
