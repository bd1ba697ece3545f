/*
 * Message push whose only added behaviour is statistics: each hook prints a line and logs an
 * EVENT_PUSH event, with EventId "click" for statValidate or "display" for statOpened, carrying
 * this push's id. The JSON goes unchanged to the base constructor.
 */
package com.belberio.equalizerplus.push;

import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.sdk.libappli.stats.StatsManager;

import org.json.JSONObject;

public class PushMessage extends com.belberio.sdk.libappli.push.data.PushMessage {

    public PushMessage(JSONObject jsonObject) {
        super(jsonObject);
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
