package lib.multisource.android.sdk.core.network.server.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import app.model.App;

/**
 * What the music server needs to know of this device's network.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * @return the name this device shows on the network, as the settings set it.
     */
    public static String getDeviceName(Context context) {
        return App.getInstance(context).getDeviceName();
    }

    /**
     * @return true when a network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return "scheme://address:port" for a server of this device, at its first IPv4 address on
     * the local network, or at the loopback address when it has none.
     */
    public static String buildUrl(Context context, String scheme, int port) {
        return scheme + "://" + getLocalAddress() + ":" + port;
    }

    private static String getLocalAddress() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // No interface to read: the loopback address stands for this device.
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
