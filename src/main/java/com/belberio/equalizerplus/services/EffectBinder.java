package com.belberio.equalizerplus.services;

import android.os.Binder;

/**
 * Hands the bound clients the {@link EffectService} itself.
 */
public class EffectBinder extends Binder {

    private final EffectService service;

    public EffectBinder(EffectService service) {
        this.service = service;
    }

    public EffectService getService() {
        return service;
    }
}
