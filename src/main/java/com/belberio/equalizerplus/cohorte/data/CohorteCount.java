/*
 * A named counter with a timestamp, used by CohorteAction to decide when a splash may be shown and
 * saved by CohorteManager as count and timestamp under its id. Both values start at 0.
 */
package com.belberio.equalizerplus.cohorte.data;

import com.belberio.equalizerplus.cohorte.utils.ISearchable;
import com.belberio.equalizerplus.utils.LogUtils;

public class CohorteCount implements ISearchable {

    private static final String TAG = "CohorteCount";

    private String id;
    private int count;
    private long timestamp;

    public CohorteCount(String id){
        this.id = id;
        this.count = 0;
        this.timestamp = 0;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Overwrites whatever timestamp was there; CohorteAction calls it only when the count is 0.
     */
    public void setFirstTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCount(){
        return count;
    }

    public long getTimestamp(){
        return timestamp;
    }

    public void increment(){
        this.count++;
    }

    /**
     * Clamps at zero, so decrementing a count of 0 leaves it at 0.
     */
    public void decrement(){
        this.count--;
        this.count = Math.max(count, 0);
    }

    @Override
    public String getId() {
        return id;
    }

    public void display() {
        LogUtils.logInfo(TAG, "CohorteCount" + " : " + id + " - count : " + count + " - timestamp : " + timestamp );
    }
}
