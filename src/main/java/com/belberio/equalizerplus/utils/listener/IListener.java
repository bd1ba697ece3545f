/*
 * Empty marker type that IListenedObject uses for registration.
 */
package com.belberio.equalizerplus.utils.listener;

public interface IListener {
}
