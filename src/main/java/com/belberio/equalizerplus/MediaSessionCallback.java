/*
 * Maps media session transport controls to player commands. Play, pause, skip to next and skip to
 * previous each send their command string through WearableService.sendPlayerCommand with the
 * application context. All other callbacks are left to the MediaSession.Callback base class.
 */
package com.belberio.equalizerplus;

import android.media.session.MediaSession;

class MediaSessionCallback extends MediaSession.Callback
{
    final WearableApplication app;


    MediaSessionCallback(WearableApplication app)
    {
        this.app = app;
    }

    //region *** Player commands ***

    @Override
    public void onPlay()
    {
        WearableService.sendPlayerCommand(app.getApplicationContext(), "play");
    }

    @Override
    public void onPause()
    {
        WearableService.sendPlayerCommand(app.getApplicationContext(), "pause");
    }

    @Override
    public void onSkipToNext()
    {
        WearableService.sendPlayerCommand(app.getApplicationContext(), "skipToNext");
    }

    @Override
    public void onSkipToPrevious()
    {
        WearableService.sendPlayerCommand(app.getApplicationContext(), "skipToPrevious");
    }

    //endregion
}
