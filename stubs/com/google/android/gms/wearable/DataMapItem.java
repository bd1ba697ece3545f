/*
 * Stand-in for Play services wearable (not served here), only the members the app calls: see
 * DataLayer for the in-process layer behind it.
 */
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        return new DataMapItem(new DataMap(dataItem.dataMap));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
