/*
 * Publishes one DNS-SD registration for the registered service under the current device name, once
 * start() has run and a description is set. The started flag and the description decide whether
 * advertise() does anything, and listener holds the live registration. Each change made through
 * register or setDeviceName withdraws the live registration and registers again. stop withdraws it
 * and clears the flag.
 */
package lib.multisource.android.sdk.core.network.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/**
 * Advertises this device's services on the local network through Network Service Discovery,
 * each under the device's name, with the service's name in its "service" attribute.
 */
public class ServiceAdvertiser {

    /**
     * Attribute of an advertised service that holds the service's name.
     */
    public static final String ATTRIBUTE_SERVICE = "service";

    private final NsdManager nsdManager;
    private String deviceName;
    private ServiceDescription description;
    /**
     * The listener of the live registration, or null when there is none; unregistering needs this
     * same object.
     */
    private NsdManager.RegistrationListener listener;
    /**
     * Set by start and cleared by stop; while it is false, advertise() returns without
     * registering.
     */
    private boolean started;

    public ServiceAdvertiser(Context context, String deviceName) {
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.deviceName = deviceName;
    }

    public void start() {
        started = true;
        advertise();
    }

    public void register(ServiceDescription description) {
        this.description = description;
        advertise();
    }

    /**
     * Advertises again under the new name.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        advertise();
    }

    public void stop() {
        withdraw();
        started = false;
    }

    /**
     * Does nothing until both start() and register() have run, in either order: register then
     * start advertises on start, and start then register advertises on register.
     */
    private void advertise() {
        if (!started || description == null) {
            return;
        }
        // Withdrawing first keeps a single registration; without it, a new device name would leave
        // the old one advertised as well.
        withdraw();
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(deviceName);
        info.setServiceType(description.getType());
        info.setPort(description.getPort());
        info.setAttribute(ATTRIBUTE_SERVICE, description.getName());
        // A new listener for each registration, since NsdManager ties a registration to its
        // listener object.
        listener = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                Log.d("ServiceAdvertiser", "registered " + serviceInfo.getServiceName());
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.w("ServiceAdvertiser", "registration failed: " + errorCode);
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
            }
        };
        nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, listener);
    }

    /**
     * Clearing the field makes a second call, such as stop after stop, do nothing.
     */
    private void withdraw() {
        if (listener != null) {
            nsdManager.unregisterService(listener);
            listener = null;
        }
    }
}
