/*
 * Shows the current track's cover twice, sharp on a round vinyl view and blurred behind it, spins
 * the vinyl while the player plays, and lets the user drag the vinyl to seek. A player event
 * receiver, registered only between onResume and onPause, reloads the cover when the track changes
 * and starts or stops the spin when the play state changes. The nested touch listener pauses
 * playback on touch down and turns the vinyl with the finger. On release it turns the angle
 * covered into a time offset at one turn per 1810 ms, the same period the spin animator uses.
 */
package com.belberio.equalizerplus.v2.slidingpanel.back;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import app.cache.CoverCache;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import app.model.MediaItem;
import app.model.Track;

import com.belberio.equalizerplus.util.BitmapBlur;
import com.belberio.equalizerplus.v2.slidingpanel.BasePausableFrameLayout;
import com.belberio.equalizerplus.v2.slidingpanel.Pausable;
import com.belberio.equalizerplusforandroidpro.R;
import com.makeramen.roundedimageview.RoundedImageView;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.events.PlayerEventReceiver;

public class CoverPage extends BasePausableFrameLayout implements Pausable {

    protected PlayerManager playerManager;
    protected PlayerEventReceiver playerListener;

    protected ImageView coverImage;
    protected RoundedImageView vinylView;
    protected ObjectAnimator rotationAnimator;

    /**
     * Path of the cover last loaded into both views, or null while placeholders show; loadCover
     * compares against it so the same cover is not fetched and blurred again on every player
     * event.
     */
    protected String currentCoverUrl;
    private VinylTouchListener vinylTouchListener;

    public CoverPage(Context context) {
        super(context);
        // Views must be bound first, since the rotation animator below targets vinylView.
        bindViews();

        playerManager = PlayerManager.requireInstance();

        // One turn every 1810 ms at constant speed, repeated forever; updateRotation replaces the
        // start and end values before each start.
        rotationAnimator = ObjectAnimator.ofFloat(vinylView, "rotation", 0, 360);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setDuration(1810L);

        playerListener = new PlayerEventReceiver(context) {
            @Override
            protected void onPlayerStateChanged(boolean updatePlayingState, boolean updateCurrentTrack) {
                Context context = CoverPage.this.getContext();

                // Activity.isDestroyed exists from API 17; on a destroyed activity the handler
                // returns before any Glide load or animator change begins.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity
                    && ((Activity) context).isDestroyed()) {
                    return;
                }

                Track track = PlayerManager.requireInstance().getCurrentTrack();
                // The cover is refreshed on a track change and also whenever there is no track, so
                // the placeholder shows even on play-state-only events.
                if (updateCurrentTrack || track == null) {
                    if (track == null) {
                        showDefaultCover();
                    } else {
                        // Only MediaItem tracks have a cached cover; others pass null, which
                        // loadCover turns into placeholders.
                        String trackCoverPath = track instanceof MediaItem ? CoverCache.getCover((MediaItem) track) : null;
                        loadCover(trackCoverPath);
                    }
                }

                // Also rechecked while spinning, so a stopped player cancels the spin even if the
                // event does not flag a play-state change.
                if (updatePlayingState || rotationAnimator.isRunning()) {
                    updateRotation();
                }
            }
        };
    }

    protected void showDefaultCover() {
        currentCoverUrl = null;
        coverImage.setImageResource(R.drawable.ic_cover_track_small);
        vinylView.setImageResource(R.drawable.ic_cover_track_small);
    }

    protected void loadCover(String cover) {
        // A non-null path equal to currentCoverUrl matches neither branch and leaves the views
        // unchanged.
        if (cover != null && !cover.equals(currentCoverUrl)) {

            currentCoverUrl = cover;

            final Context context = getContext();

            Glide.with(context).load(cover).error(R.drawable.ic_cover_track_medium).dontAnimate().into(vinylView);

            Glide.with(context).load(cover)
                    .transform(new BitmapBlur.BlurTransformation(context, cover, 3, 5))
                    .error(R.drawable.ic_cover_track_small).into(coverImage);

        } else if (cover == null) {

            currentCoverUrl = null;

            coverImage.setImageResource(R.drawable.ic_cover_track_small);
            // Unlike showDefaultCover, the vinyl gets the medium placeholder here.
            vinylView.setImageResource(R.drawable.ic_cover_track_medium);
        }
    }

    protected void updateRotation() {
        // Starting from the current angle, for example 250 to 610 degrees, keeps the disc where it
        // stopped or was dragged to instead of snapping back to 0.
        if (playerManager.isPlaying() && !rotationAnimator.isRunning()) {
            final float currentRotation = ViewHelper.getRotation(vinylView);

            rotationAnimator.setFloatValues(currentRotation, currentRotation + 360);
            rotationAnimator.start();

        } else if (!playerManager.isPlaying() && rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }
    }

    @Override
    public void onPause() {
        // The receiver is removed first so no event restarts the spin after it is cancelled.
        playerListener.unregister();
        rotationAnimator.cancel();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Keeps a second resume from registering the receiver twice.
        if (isResumed()) return;

        super.onResume();

        // Cover and spin are synced with the player before the receiver is registered, since only
        // later changes reach it.
        Track track = PlayerManager.requireInstance().getCurrentTrack();
        if (track != null) {
            loadCover(track instanceof MediaItem ? CoverCache.getCover((MediaItem) track) : null);
        } else {
            showDefaultCover();
        }
        updateRotation();
        playerListener.register();
    }

    public void setOnCoverPageSeekToListener(SeekListener listener) {
        vinylTouchListener.setOnSeekListener(listener);
    }

    protected void bindViews() {
        View rootView = inflate(getContext(), R.layout.view_cover, this);

        coverImage = rootView.findViewById(R.id.view_cover_background_cover);
        vinylView = rootView.findViewById(R.id.view_cover_vinyl);

        vinylTouchListener = new VinylTouchListener(vinylView);
        vinylView.setOnTouchListener(vinylTouchListener);
    }

    private static class VinylTouchListener implements View.OnTouchListener {
        private PlayerManager playerManager;
        private RoundedImageView vinylView;
        private SeekListener seekListener;

        private boolean wasPlaying;
        // 10000 marks that no previous touch angle is known
        private float lastAngle = 10000;
        private float startAngle;

        public VinylTouchListener(RoundedImageView vinylView) {
            this.playerManager = PlayerManager.requireInstance();
            this.vinylView = vinylView;
        }

        /**
         * atan2 returns values in (-π, π]; zero and negative results are shifted by 2π, so the
         * result lies in (0, 2π].
         */
        private static float angleOf(float x, float y) {
            float angle = (float) Math.atan2(y, x);
            if (angle > 0) {
                return angle;
            } else {
                return (float) (Math.PI * 2) + angle;
            }
        }

        /**
         * Finger angle around the centre, in degrees, plus the view's rotation modulo 360, folded
         * into 0..360: rotation 350 with the finger at 20 degrees gives 370, returned as 10.
         */
        private float normalizedAngle(float x, float y, float currentAngle) {
            float rad = angleOf(x, y);
            if (rad > 6.2831855F) {
                rad -= 6.2831855F;
            } else if (rad < 0) {
                rad += 6.2831855F;
            }
            float degree = rad * 57.295776F;

            currentAngle %= 360;

            float result = currentAngle + degree;
            if (result > 360) {
                result -= 360;
            } else if (result < 0) {
                result += 360;
            }
            return result;
        }

        /**
         * Playback pauses for the drag and its prior state is kept so onTouchUp can restart it;
         * startAngle is the reference for the seek distance.
         */
        private void onTouchDown() {
            wasPlaying = playerManager.isPlaying();
            if (wasPlaying) {
                playerManager.pause();
            }
            lastAngle = 10000;
            startAngle = ViewHelper.getRotation(vinylView);
        }

        private void onTouchMove(MotionEvent event) {
            int index = event.getActionIndex();
            int id = event.getPointerId(index);
            // The pointer id is used as an index below, so ids not below the pointer count are
            // ignored.
            if (id >= event.getPointerCount()) {
                return;
            }
            float x = event.getX(id) - vinylView.getMeasuredWidth() / 2;
            float y = event.getY(id) - vinylView.getMeasuredHeight() / 2;
            float rotation = ViewHelper.getRotation(vinylView);
            float angle = normalizedAngle(x, y, rotation);
            // The first move after touch down only records the angle. A step of 300 degrees or
            // more, such as 359 to 2 giving -357, is taken as crossing the 0/360 seam and skipped
            // so the disc does not jump a full turn.
            if (lastAngle != 10000) {
                float delta = angle - lastAngle;
                if (Math.abs(delta) < 300) {
                    delta += rotation;
                    ViewHelper.setRotation(vinylView, delta);
                }
            }
            lastAngle = angle;
        }

        private void onTouchUp() {
            if (wasPlaying) {
                wasPlaying = false;
                playerManager.startCurrentTrack();
            }
            lastAngle = 10000;
            float delta = ViewHelper.getRotation(vinylView) - startAngle;

            // Degrees become milliseconds at one turn per 1810 ms: 90 degrees forward gives 452
            // ms, and 180 degrees back gives -905 ms.
            int addAmount = (int) (delta / 360 * 1810.0F);
            int currentTime = playerManager.getCurrentPosition();
            int newTime = currentTime + addAmount;

            playerManager.seekTo(newTime);
            if (seekListener != null) {
                seekListener.onSeek(newTime);
            }
        }

        public void setOnSeekListener(SeekListener listener) {
            this.seekListener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            // Cancel is handled like up, so an interrupted drag still resumes playback and seeks.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    onTouchUp();
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(event);
                    break;
            }
            // Returning true for every event, ACTION_DOWN included, keeps the following move and
            // up events coming to this listener.
            return true;
        }
    }

    public interface SeekListener {
        void onSeek(int toTime);
    }
}
