package com.belberio.sdk.utils.applicationstate;

/**
 * Marks an activity that tells {@link ApplicationState} when it starts and stops.
 */
public interface ActivityManagedByApplicationState {
}
