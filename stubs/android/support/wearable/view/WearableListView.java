/*
 * Stand-in for the Wear UI support library's WearableListView (android.support.wearable, not served
 * here), only the members the app uses, on the support library's RecyclerView as the real one is: a
 * vertical list whose tapped row goes to the ClickListener, and whose row nearest the list's centre
 * is told so (OnCenterProximityListener), the others that they are off it.
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    public abstract static class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private ClickListener clickListener;
    private View centerChild;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WearableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        if (child == centerChild) {
            centerChild = null;
        }
        if (child instanceof OnCenterProximityListener) {
            ((OnCenterProximityListener) child).onNonCenterPosition(false);
        }
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick((ViewHolder) getChildViewHolder(view));
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateCenter(false);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        updateCenter(true);
    }

    /** Tells the row nearest the centre, and the one that was there before, of the change. */
    private void updateCenter(boolean animate) {
        View nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - getHeight() / 2);
            if (distance < nearestDistance) {
                nearest = child;
                nearestDistance = distance;
            }
        }
        if (nearest == centerChild) {
            return;
        }
        if (centerChild instanceof OnCenterProximityListener) {
            ((OnCenterProximityListener) centerChild).onNonCenterPosition(animate);
        }
        if (nearest instanceof OnCenterProximityListener) {
            ((OnCenterProximityListener) nearest).onCenterPosition(animate);
        }
        centerChild = nearest;
    }
}
