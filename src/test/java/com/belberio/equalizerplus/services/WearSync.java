package com.belberio.equalizerplus.services;

import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

import com.belberio.equalizerplus.WearableService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sync between the phone side and the watch side, run as Android runs it: the work that
 * WearableDataSyncService's requests enqueue goes to the service's onHandleWork on a worker thread
 * while the main thread runs (tests name RecordingJobScheduler in their shadows), and the watch's
 * WearableService and the phone's PlaybackService get the intents they were started with.
 */
public final class WearSync {
    private final Application app;
    private final Map<String, ServiceController<?>> services = new HashMap<>();

    public WearSync(Application app) {
        this.app = app;
    }

    /**
     * The phone plays the library (PlayerSdkSupport) and puts its preset list and playback state in
     * the data layer.
     */
    public PlayerManager start() throws InterruptedException {
        // JobIntentService keeps each service's work queue, with an earlier test's JobScheduler.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        PlayerManager player = PlayerSdkSupport.play(PlayerSdkSupport.start());
        // PlaybackService asks for the playback state once connected; nothing asks for the presets yet.
        WearableDataSyncService.requestInvalidateEqualizerPresets(app);
        WearableDataSyncService.requestInvalidatePlaybackState(app);
        runJobs();
        return player;
    }

    /** Keeps the work enqueued, which Robolectric's job scheduler drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            synchronized (work) {
                work.add(item.getIntent());
            }
            return super.enqueue(job, item);
        }
    }

    /** Hands each enqueued work to the sync service, in order. */
    public static void runJobs() throws InterruptedException {
        WearableDataSyncService service = Robolectric.buildService(WearableDataSyncService.class).create().get();
        while (true) {
            final Intent intent;
            synchronized (RecordingJobScheduler.work) {
                if (RecordingJobScheduler.work.isEmpty()) {
                    return;
                }
                intent = RecordingJobScheduler.work.remove(0);
            }
            Thread worker = new Thread(() -> service.onHandleWork(intent));
            worker.start();
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                worker.join(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts the watch's WearableService and the phone's PlaybackService with each intent that they
     * were started with (by the data layer or their callers); the first one creates the service.
     */
    public void startServices() throws InterruptedException {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            Class<? extends Service> type = name.equals(WearableService.class.getName()) ? WearableService.class
                    : name.equals(PlaybackService.class.getName()) ? PlaybackService.class : null;
            if (type != null) {
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(type, intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, 1);
            }
        }
        settle();
    }

    /** Runs what the main thread has queued, and lets the watch's cover loader thread end. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
