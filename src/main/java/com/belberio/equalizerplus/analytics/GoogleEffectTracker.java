/*
 * Reports effect toggles as Google Analytics events. Each public method maps to a fixed category
 * and action pair, goes through sendEvent with no label, and is sent on the injected Tracker.
 */
package com.belberio.equalizerplus.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belberio.equalizerplus.internal.checks.Preconditions;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;

class GoogleEffectTracker implements EffectTracker {

    private final Tracker tracker;

    GoogleEffectTracker(@NonNull Tracker tracker) {
        // Failing here at construction lets sendEventWithLabel use the tracker without checking it
        // for null.
        Preconditions.requireNotNull(tracker);
        this.tracker = tracker;
    }

    private void sendEvent(@NonNull String category, @NonNull String action) {
        sendEventWithLabel(category, action, null);
    }

    private void sendEventWithLabel(@NonNull String category, @NonNull String action, @Nullable String label) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action);

        // A null label leaves the label unset, so events from sendEvent carry only a category and
        // an action.
        if (label != null) {
            eventBuilder.setLabel(label);
        }

        tracker.send(eventBuilder.build());
    }

    @Override
    public void fadeTransitionOn() {
        // Both fade methods share the dj-fade-transition category and differ only in the action.
        sendEvent("dj-fade-transition", "turn-on");
    }

    @Override
    public void fadeTransitionOff() {
        sendEvent("dj-fade-transition", "turn-off");
    }

    @Override
    public void bassBoostOff() {
        sendEvent("bassboost", "turn-off");
    }

    @Override
    public void bassBoostOn() {
        sendEvent("bassboost", "turn-on");
    }
}
