/*
 * Formats a second count as minutes, a colon and two-digit seconds: 125 gives 2:05 and 600 gives
 * 10:00.
 */
package com.belberio.equalizerplus.utils;

public class TimeUtils {
    public static String secondsToString(int timeInSec)
    {
        String result = "";
        int min = timeInSec / 60;
        int sec = timeInSec % 60;

        if (min < 10)
        {
            String s = result + "0";
        }

        result = "" + min;

        result += ":";

        if (sec < 10)
        {
            result += "0";
        }

        result += sec;

        return result;
    }
}
