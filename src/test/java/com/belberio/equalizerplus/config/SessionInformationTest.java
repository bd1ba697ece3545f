package com.belberio.equalizerplus.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.sdk.libappli.config.EnumActionInitiator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rating popup and the first-install broadcast rest on the session count, which must go on
 * across restarts of the service, and on the opening initiator, never null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SessionInformationTest {

    /**
     * Starts a session as MainService.initApp does, then releases it as MainService.release does.
     */
    private int runSession(EnumActionInitiator initiator, EnumActionInitiator[] seenInitiator) {
        Context context = RuntimeEnvironment.getApplication();
        SerializationManager.getInstance().init(context);
        SessionInformation session = SessionInformation.getInstance();
        session.init(initiator);
        int nbSession = session.getNbSession();
        seenInitiator[0] = session.getEnumActionInitiator();
        session.release();
        SerializationManager.getInstance().release();
        return nbSession;
    }

    @Test
    public void sessionsAreCountedAcrossRestartsAndANormalOpenHasAnInitiator() {
        EnumActionInitiator[] initiator = new EnumActionInitiator[1];

        assertEquals(1, runSession(null, initiator));
        assertEquals(EnumActionInitiator.normal, initiator[0]);

        assertEquals(2, runSession(EnumActionInitiator.localNotificationCohorte, initiator));
        assertEquals(EnumActionInitiator.localNotificationCohorte, initiator[0]);

        assertEquals(3, runSession(null, initiator));
    }
}
