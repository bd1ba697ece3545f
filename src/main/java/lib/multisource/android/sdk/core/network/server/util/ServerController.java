package lib.multisource.android.sdk.core.network.server.util;

import android.content.Context;
import android.content.Intent;

import com.belberio.android.sdk.multisource.network.server.service.HttpServerService;

/**
 * Starts and stops this device's music server, which runs in {@link HttpServerService}.
 */
public final class ServerController {

    private ServerController() {
    }

    public static void startServer(Context context) {
        context.startService(new Intent(context, HttpServerService.class));
    }

    public static void stopServer(Context context) {
        context.stopService(new Intent(context, HttpServerService.class));
    }
}
