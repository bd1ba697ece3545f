/*
 * An ordered list of actions forming one cohort category. Increment and decrement pass the change
 * to the action found by id, then look for a splash across all of the actions, first in list
 * order. When no action offers one, the last action's counter and that of the action it redirects
 * to are reset to 0, so the redirected action can offer a splash again.
 */
package com.belberio.equalizerplus.cohorte.data;

import com.belberio.equalizerplus.cohorte.utils.CohorteUtils;
import com.belberio.equalizerplus.cohorte.utils.ISearchable;
import com.belberio.equalizerplus.utils.LogUtils;

import java.util.ArrayList;

public class CohorteCategorie implements ISearchable{
    private static final String TAG = "CohorteCategorie";

    private String id;
    private ArrayList<CohorteAction> actions;

    public void setId(String id) {
        this.id = id;
    }

    public void setActions(ArrayList<CohorteAction> actions) {
        this.actions = actions;
    }

    public ArrayList<CohorteAction> getActions()
    {
        return this.actions;
    }

    /**
     * The returned splash may belong to any action in the category, not only the one just counted.
     */
    public CohorteSplashInfo increment(String idAction){
        CohorteAction action = CohorteUtils.getWithId(actions, idAction);
        if( action != null ){
            action.increment();
        }

        return getCurrentSplashInfo();
    }

    public CohorteSplashInfo decrement(String idAction){
        CohorteAction action = CohorteUtils.getWithId(actions, idAction);
        if( action != null ){
            action.decrement();
        }

        return getCurrentSplashInfo();
    }

	/**
	 * Walking backward, once an action with a count above 0 is found, every action before it is
	 * validated; counts [0, 2, 0, 1] become [1000, 1000, 1000, 1].
	 */
	public void updateCohorteAfterChange(){
		if( actions == null || actions.isEmpty() ){
			return;
		}

		boolean valid = false;
		CohorteAction action;
		for( int i = actions.size() - 1; i >= 0; i-- ){
			action = actions.get(i);

			if( valid ){
				action.validateCount();
			}
			else if( action.getCount().getCount() > 0 ) {
				// On passe les actions suivantes en valid
				valid = true;
			}
		}
	}

    /**
     * The first action in list order that returns a splash wins, and the info is tagged with this
     * category's id.
     */
    public CohorteSplashInfo getCurrentSplashInfo(){
        if(actions == null || actions.isEmpty() ){
            return null;
        }

        for (CohorteAction cohorteAction : actions) {
            CohorteSplashInfo info = cohorteAction.getCurrentSplashInfo();
            if (info != null) {
                info.setCategorieId(id);
                return info;
            }
        }

        // Reset the last action
        CohorteAction lastAction = actions.get(actions.size() - 1);
        // Reached only when no action returned a splash.
        if(lastAction != null) {
            lastAction.getCount().setCount(0);
            // Reset the action the last action redirects to
            String beginOtherCategory = lastAction.getRedirectionInterne();
            // The redirection target is looked up only within this category's actions; when it is
            // absent, nothing more is reset and null is returned.
            CohorteAction actionToReset = CohorteUtils.getWithId(actions, beginOtherCategory);
            if(actionToReset != null)
            {
                actionToReset.getCount().setCount(0);
                CohorteSplashInfo resetInfo = actionToReset.getCurrentSplashInfo();
                if (resetInfo != null) {
                    resetInfo.setCategorieId(id);
                }
                return resetInfo;
            }
        }

        return null;
    }

    @Override
    public String getId(){
        return id;
    }

    public void display() {
        LogUtils.logInfo(TAG, "CohorteCategorie" + " : " + id );

        CohorteAction action;
        for (int i = 0; i < actions.size(); i++) {
            action = actions.get(i);
            action.display();
        }
    }
}
