/*
 * Stand-in for Google Play services' Google+ share API (not served here), only the members the
 * app calls. It builds a plain text share intent and reads the deep link of a received one.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
    /** Extra of a received share holding its deep link id. */
    public static final String EXTRA_DEEP_LINK_ID = "com.google.android.apps.plus.CONTENT_DEEP_LINK_ID";

    private PlusShare() {
    }

    /**
     * @return the deep link id carried by the intent, or null
     */
    public static String getDeepLinkId(Intent intent) {
        if (intent == null) {
            return null;
        }
        String deepLinkId = intent.getStringExtra(EXTRA_DEEP_LINK_ID);
        if (deepLinkId == null && intent.getData() != null && intent.getData().isHierarchical()) {
            deepLinkId = intent.getData().getQueryParameter("deep_link_id");
        }
        return deepLinkId;
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity activity, PlusClient plusClient) {
            intent.setType("text/plain");
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            intent.putExtra("com.google.android.apps.plus.CONTENT_URL", uri == null ? null : uri.toString());
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
            intent.putExtra(EXTRA_DEEP_LINK_ID, deepLinkId);
            return this;
        }

        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            intent.putExtra("com.google.android.apps.plus.CALL_TO_ACTION_LABEL", label);
            intent.putExtra("com.google.android.apps.plus.CALL_TO_ACTION_URL", uri == null ? null : uri.toString());
            intent.putExtra("com.google.android.apps.plus.CALL_TO_ACTION_DEEP_LINK_ID", deepLinkId);
            return this;
        }

        public Intent getIntent() {
            return new Intent(intent);
        }
    }
}
