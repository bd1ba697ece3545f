package app.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * <p>Helper class giving access to launching Google Play Market.</p>
 */
public final class MarketLauncher {

    /**
     * Launch the Google Play Market at the page of the application to display the comments.
     *
     * @param context context used to launch the Intent
     */
    public static void openStorePage(final Context context) {
        openStoreUrl(context, "market://details?id=");
    }

    /**
     * Launch the Google Play Market at the given {@code storeUrl}
     *
     * @param context  context used to launch the Intent
     * @param storeUrl url of the page to store launching activity
     */
    private static void openStoreUrl(Context context, final String storeUrl) {
        startStoreIntent(context, storeUrl, context.getPackageName());
    }

    /**
     * Start the store intent to the right application and page with given base url and package name
     *
     * @param context     used to launch the activity
     * @param storeUrl    url of the store, does not contain the package name
     * @param packageName package name to be launched by the intent
     */
    private static void startStoreIntent(Context context, String storeUrl, String packageName) {
        // Each argument is checked explicitly so a null fails with a clear message.
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        } else if (storeUrl == null) {
            throw new IllegalArgumentException("Base url must not be null.");
        } else if (packageName == null) {
            throw new IllegalArgumentException("Package name must not be null.");
        }

        final Intent storeIntent = new Intent(Intent.ACTION_VIEW);
        storeIntent.setData(Uri.parse(storeUrl + packageName));

        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // Throws ActivityNotFoundException if no app handles the market: scheme.
        context.startActivity(storeIntent);
    }
}
