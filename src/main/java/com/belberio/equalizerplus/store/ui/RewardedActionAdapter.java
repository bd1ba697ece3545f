/*
 * Turns the rewarded action list into row views, recycling rows through a RewardedActionViewHolder
 * stored as each view's tag. Each bind fills the image, description, points label and action text,
 * and asks the RewardedActionManager singleton whether the action is already done to choose which
 * of two button layouts to show.
 */
package com.belberio.equalizerplus.store.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.store.rewardedaction.RewardedAction;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;

import java.util.List;

public class RewardedActionAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * Held by reference, so the activity's click positions match these rows.
     */
    private List<RewardedAction> rewardedActions = null;

    public RewardedActionAdapter(Context context, List<RewardedAction> rewardedActions) {
        inflater = LayoutInflater.from(context);
        this.rewardedActions = rewardedActions;
    }

    @Override
    public int getCount() {
        return rewardedActions.size();
    }

    @Override
    public Object getItem(int i) {
        return rewardedActions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rootView = null;
        RewardedActionViewHolder viewHolder = null;

        // Inflation and view lookups happen only for new rows; recycled rows reuse the holder kept
        // in their tag.
        if (view == null) {
            rootView = inflater.inflate(R.layout.rewarded_action_item, null);

            viewHolder = new RewardedActionViewHolder();
            viewHolder.image = (ImageView) rootView.findViewById(R.id.rewardedActionImage);
            viewHolder.description = (TextView) rootView.findViewById(R.id.rewardedActionDescription);
            viewHolder.price = (TextView) rootView.findViewById(R.id.rewardedActionPrice);
            viewHolder.action = (TextView) rootView.findViewById(R.id.rewardedActionText);
            viewHolder.buttonToDo = (LinearLayout) rootView.findViewById(R.id.rewardedActionToDoLayout);
            viewHolder.buttonAlreadyDone = (RelativeLayout) rootView.findViewById(R.id.rewardedActionAlreadyDoneLayout);

            rootView.setTag(viewHolder);
        } else {
            rootView = view;
            viewHolder = (RewardedActionViewHolder) rootView.getTag();
        }

        RewardedAction rewardedAction = (RewardedAction) getItem(i);

        viewHolder.image.setImageResource(rewardedAction.getImageId());
        viewHolder.description.setText(rewardedAction.getDescription());
        viewHolder.price.setText(rewardedAction.getTextPoints());
        viewHolder.action.setText(rewardedAction.getAction());

        // Both visibilities are set in each branch because a recycled row may still show the
        // opposite state from its earlier item.
        if (!RewardedActionManager.getInstance().hasAlreadyDone(rewardedAction.getId())) {
            viewHolder.buttonAlreadyDone.setVisibility(View.GONE);
            viewHolder.buttonToDo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.buttonToDo.setVisibility(View.GONE);
            viewHolder.buttonAlreadyDone.setVisibility(View.VISIBLE);
        }

        return rootView;
    }


}
