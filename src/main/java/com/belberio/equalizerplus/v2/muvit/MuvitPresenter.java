/*
 * Actions the device screen sends to its presenter, including final release.
 */
package com.belberio.equalizerplus.v2.muvit;

import android.support.annotation.NonNull;

interface MuvitPresenter {
    void signOut();

    void selectDevice(@NonNull MuvitDevice device);

    void destroy();
}
