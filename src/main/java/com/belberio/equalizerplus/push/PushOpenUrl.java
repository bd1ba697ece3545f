/*
 * Adds statistics to the URL push: statValidate logs a push "click" and statOpened a "display"
 * under EVENT_PUSH, both carrying this push's id, and each also prints a line to standard output.
 */
package com.belberio.equalizerplus.push;

import android.content.Context;

import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.sdk.libappli.stats.StatsManager;

import org.json.JSONObject;

public class PushOpenUrl extends com.belberio.sdk.libappli.push.data.PushOpenUrl {

    public PushOpenUrl(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected boolean alreadyDone(Context context) {
        // Always false, so this push is never skipped as already done.
        return false;
    }

    @Override
    protected void statValidate() {
        System.out.println("stat click");
        StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_PUSH, StatsParseFactory.createExtendedParams("EventId", "click", null, this.id));
    }

    @Override
    protected void statOpened() {
        System.out.println("stat display");
        StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_PUSH, StatsParseFactory.createExtendedParams("EventId", "display", null, this.id));
    }
}
