/*
 * Sleeps the current thread for positive millisecond values only, printing any interruption
 * instead of rethrowing it.
 */
package com.belberio.equalizerplus.utils;

public class ThreadUtils {
    public static void properSleep(long timeToSleep)
    {
        if(timeToSleep>0)
        {
            try
            {
                Thread.sleep(timeToSleep);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
