package com.belberio.sdk.libappli.activities;

public interface IActivityManaged {
    /**
     * Called by UIManager when its want to close all ui elements.
     */
    void destroyActivity();
}
