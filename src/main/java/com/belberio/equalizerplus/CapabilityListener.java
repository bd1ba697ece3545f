/*
 * Receives the reply to WearableService's player_capability query. Only when the status reports
 * success does it pass the capability to the service, which chooses the peer to message. A failed
 * query leaves the earlier peer id unchanged.
 */
package com.belberio.equalizerplus;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;

class CapabilityListener
        implements ResultCallback<CapabilityApi.GetCapabilityResult>
{
    final WearableService service;


    CapabilityListener(WearableService service)
    {
        this.service = service;
    }

    @Override
    public void onResult(CapabilityApi.GetCapabilityResult getCapabilityResult)
    {
        if (getCapabilityResult.getStatus().isSuccess()) {
            CapabilityInfo capability = getCapabilityResult.getCapability();
            service.updatePeerId(capability);
        }
    }
}
