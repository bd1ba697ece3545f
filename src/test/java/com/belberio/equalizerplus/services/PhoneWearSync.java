package com.belberio.equalizerplus.services;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone side's sync to the watch, run as the job scheduler runs it: the work that
 * WearableDataSyncService's requests enqueue goes to the service's onHandleWork on a worker thread,
 * while the main thread runs. Tests name RecordingJobScheduler in their shadows.
 */
public final class PhoneWearSync {

    /**
     * The phone plays the library (PlayerSdkSupport) and puts its preset list and playback state in
     * the data layer.
     */
    public static PlayerManager start(Application app) throws InterruptedException {
        PlayerManager player = PlayerSdkSupport.play(PlayerSdkSupport.start());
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
        }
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
