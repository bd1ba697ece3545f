/*
 * Stand-in for Play services wearable (not served here), only the members the app calls: see
 * DataLayer for the in-process layer behind it.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public class DataItemBuffer implements Iterable<DataItem>, Result {
    private final List<DataItem> items;

    DataItemBuffer(List<DataItem> items) {
        this.items = items;
    }

    @Override
    public Status getStatus() {
        return Status.SUCCESS;
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Iterator<DataItem> iterator() {
        return items.iterator();
    }

    public void release() {
    }
}
