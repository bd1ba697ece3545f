/*
 * Starts the app and reads the alarms it scheduled through the AlarmManager shadow. It fires the
 * cohort notification's alarm and follows the posted notification's tap into a second session.
 * alarms() indexes the scheduled alarms by each saved intent's notification id extra, so if an id
 * were scheduled twice only the last alarm would be kept. The second start is given the tap's
 * intent. It must count an openApp event from the local notification, record the cohort
 * notification as the initiator, and pass its id on to the splash.
 */
package com.belberio.equalizerplus.cohorte.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.cohorte.splash.SplashActivityTest;
import com.belberio.equalizerplus.cohorte.splash.SplashId;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.config.SessionInformation;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.parse.ParseOffline;
import com.parse.ParseTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start schedules the local notifications with AlarmManager; a fired one posts its
 * notification, whose tap opens the app with its initiator and notification id.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationBroadcastReceiverTest {

    private AppStart app;

    @Before
    public void setUp() {
        ParseOffline.failFast();
    }

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The alarms set, by local notification id. */
    private static Map<String, ShadowAlarmManager.ScheduledAlarm> alarms() {
        AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        Map<String, ShadowAlarmManager.ScheduledAlarm> byId = new HashMap<String, ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Each alarm's PendingIntent keeps the intent it was made from, and that intent's
            // extra names the local notification.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            byId.put(intent.getStringExtra(LocalNotificationFactory.NOTIFICATION_ID_KEY), alarm);
        }
        return byId;
    }

    @Test
    public void aFiredAlarmPostsTheNotificationWhoseTapOpensTheApp() throws Exception {
        app = new AppStart();
        app.start();

        Map<String, ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        // Eight alarms: seven reactivation notifications plus the one named by the splash of the
        // cohort's first action.
        assertEquals(8, alarms.size());
        for (int i = 1; i <= 7; i++) {
            assertTrue(alarms.containsKey("localNotificationReactivation" + i));
        }
        ShadowAlarmManager.ScheduledAlarm cohortAlarm = alarms.get("localNotificationCohorte1");
        assertNotNull("the splash of the cohort's first action names its notification", cohortAlarm);
        assertEquals(AlarmManager.RTC_WAKEUP, cohortAlarm.getType());
        // RTC_WAKEUP with a trigger time in the future: the alarm runs on wall-clock time and
        // wakes the device.
        assertTrue(cohortAlarm.getTriggerAtMs() > System.currentTimeMillis());

        // the alarm goes off
        cohortAlarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notificationManager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id it was posted under; its title and text are
        // compared with string resources.
        Notification notification = shadowOf(notificationManager).getNotification(201);
        assertNotNull("the notification is posted under its notif id", notification);
        assertEquals(context().getString(R.string.local_notification_title), shadowOf(notification).getContentTitle().toString());
        assertEquals(context().getString(R.string.local_notification_text_3), shadowOf(notification).getContentText().toString());

        // the user leaves the app, later taps the notification
        app.stop();
        PendingIntent contentIntent = notification.contentIntent;
        // The tap's intent targets the class given by the notification package and class settings
        // in ApplicationConfig.
        Intent open = shadowOf(contentIntent).getSavedIntent();
        assertEquals(ApplicationConfig.packageNameNotification + ApplicationConfig.classNameNotification,
                open.getComponent().getClassName());
        // Parse is set up again with its recorded events cleared, so only the second start's
        // events are checked; awaitEvents waits for them to arrive.
        ParseTestSupport.initialize(context());
        ParseTestSupport.events.clear();
        app = new AppStart();
        app.start(open);
        ParseTestSupport.awaitEvents(1);

        boolean openFromNotification = false;
        // Each recorded event is a name plus a dimensions map. Any openApp event whose EventId
        // marks a local-notification open sets the flag.
        for (Object[] event : ParseTestSupport.events) {
            openFromNotification |= "openApp".equals(event[0])
                    && "storeOpenPushLoc".equals(((Map<?, ?>) event[1]).get("EventId"));
        }
        assertTrue("the stats count an open from the local notification", openFromNotification);

        assertEquals(EnumActionInitiator.localNotificationCohorte,
                SessionInformation.getInstance().getEnumActionInitiator());
        ShadowActivity.IntentForResult splash = SplashActivityTest.nextSplash(app.main.get());
        assertNotNull("the second session shows the cohort splash", splash);
        assertEquals("the splash carries the notification id", "localNotificationCohorte1",
                splash.intent.getStringExtra(SplashId.NOTIFICATION_ID));
    }
}
