/*
 * Contract for an object that registers IListener instances and dispatches events tagged with an
 * integer state and variable parameters.
 */
package com.belberio.equalizerplus.utils.listener;

public interface IListenedObject {

	public void register(IListener listenerInterface);
	
	public void unregister(IListener listenerInterface);
	
	public void evenListener(int state, Object ... params);
}
