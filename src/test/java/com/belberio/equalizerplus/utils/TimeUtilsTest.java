package com.belberio.equalizerplus.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The player bar shows the track's progress and duration through TimeUtils.
 */
public class TimeUtilsTest {

    @Test
    public void secondsArePaddedAndMinutesAreNot() {
        assertEquals("0:00", TimeUtils.secondsToString(0));
        assertEquals("1:05", TimeUtils.secondsToString(65));
        assertEquals("10:00", TimeUtils.secondsToString(600));
    }
}
