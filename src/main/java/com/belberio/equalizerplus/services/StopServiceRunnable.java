package com.belberio.equalizerplus.services;

/**
 * The delayed stop of an {@link EffectService} that no client is bound to any more.
 */
public class StopServiceRunnable implements Runnable {

    private final EffectService service;

    public StopServiceRunnable(EffectService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.stopSelf();
    }
}
