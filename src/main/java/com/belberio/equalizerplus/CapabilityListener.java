package com.belberio.equalizerplus;

import com.google.android.gms.common.api.z;
import com.google.android.gms.wearable.c;

/**
 * Passes the result to the service only on success. On failure the service keeps its previous peer
 * id.
 */
class CapabilityListener
        implements z<c>
{
    final WearableService service;


    CapabilityListener(WearableService service)
    {
        this.service = service;
    }

    @Override
    public void a(c getCapabilityResult)
    {
        if (getCapabilityResult.b().e()) {
            com.google.android.gms.wearable.d capability = getCapabilityResult.a();
            service.updatePeerId(capability);
        }
    }
}
