package com.belberio.equalizerplus.cohorte.data;

import com.belberio.equalizerplus.utils.LogUtils;

/**
 * A splash of a cohort action with its weight: the higher the weight, the more often it is
 * chosen among the action's splashes.
 */
public class CohorteSplash {

    private static final String TAG = "CohorteSplash";

    private String id;
    private int weight;

    public CohorteSplash(String id, int weight) {
        this.id = id;
        this.weight = weight;
    }

    public String getId() {
        return id;
    }

    public int getWeight() {
        return weight;
    }

    public void display() {
        LogUtils.logInfo(TAG, "CohorteSplash : " + id + " - weight : " + weight);
    }
}
