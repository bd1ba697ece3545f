/*
 * Keeps one app-wide flag saying whether the general tutorial still has to be shown, and launches
 * TutorialActivity for a given tutorial id. getInstance creates the single instance lazily. If a
 * SerializationManager exists at that moment, the constructor loads the stored flag and registers
 * the instance so the flag can later be saved through serialize. Showing the general or the points
 * tutorial clears the flag.
 */
package com.belberio.equalizerplus.tutorial;

import android.content.Context;
import android.content.Intent;

import com.belberio.equalizerplus.serialization.ISerializable;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to manage the first time use tutorials
 */
public class TutorialManager implements ISerializable {
    private static final String TAG = "TutorialManager";
    private static final String SERIALIZATION_ID = "TutorialManager";

    private static TutorialManager instance = null;

    /**
     * Starts true, so with no SerializationManager or no stored data the general tutorial counts
     * as not yet shown.
     */
    private boolean needToDisplayTutorialGeneral = true;

    public static TutorialManager getInstance(){
        if(instance==null){
            instance = new TutorialManager();
        }
        return instance;
    }

    private TutorialManager(){
        // Without a SerializationManager the flag is neither loaded nor registered for saving.
        if(SerializationManager.hasInstance()){
            JSONObject storedJO = SerializationManager.getInstance().load(SERIALIZATION_ID);
            unserialize(storedJO);

            SerializationManager.getInstance().register(this);
        }
    }

    public void release(){
        // The next getInstance call builds a new manager, which loads the stored flag again.
        instance = null;
    }

    /**
     * Check if the general tutorial needs to be displayed
     */
    public boolean needToDisplayTutorialGeneral() {
        return needToDisplayTutorialGeneral;
    }

    /**
     * Display the tutorial with the specified id (or the general if the id is null)
     */
    public void displayTutorial(Context context, String tutorialId) {
        if(tutorialId==null) {
            tutorialId = TutorialFactory.TUTORIAL_ID_GENERAL;
        }
        // Both the general and the points tutorial clear the flag; any other id leaves it
        // unchanged.
        if(tutorialId.equals(TutorialFactory.TUTORIAL_ID_GENERAL)){
            needToDisplayTutorialGeneral = false;
        } else if(tutorialId.equals(TutorialFactory.TUTORIAL_ID_POINTS)){
            needToDisplayTutorialGeneral = false;
        }
        Intent intent = new Intent(context,TutorialActivity.class);
        // TutorialActivity reads this extra in onCreate to choose the slides.
        intent.putExtra(TutorialFactory.TUTORIAL_EXTRAS_KEY_TUTORIAL_ID, tutorialId);
        context.startActivity(intent);
    }

    @Override
    public String getSerializationId() {
        return SERIALIZATION_ID;
    }

    @Override
    public JSONObject serialize() {
        JSONObject serializedJO = new JSONObject();
        try {
            serializedJO.put("needToDisplayTutorialGeneral",needToDisplayTutorialGeneral);
        } catch (JSONException e) {
            LogUtils.logError(TAG, e.getLocalizedMessage());
            // A failed put yields null rather than a partly filled object.
            serializedJO = null;
        }
        return serializedJO;
    }

    @Override
    public void unserialize(JSONObject jsonObject) {
        // A null object, a missing key or a non-boolean value all keep the current flag.
        if(jsonObject!=null) {
            if (jsonObject.has("needToDisplayTutorialGeneral")) {
                try {
                    needToDisplayTutorialGeneral = jsonObject.getBoolean("needToDisplayTutorialGeneral");
                } catch (JSONException e) {
                    LogUtils.logError(TAG, e.getLocalizedMessage());
                }
            }
        }
    }
}
