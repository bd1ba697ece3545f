/*
 * One step of a cohort category: it links a counter, a threshold, a target action id and a list of
 * weighted splashes. getCurrentSplashInfo decides from the counter and its timestamp whether the
 * action can still show a splash, then draws one by weight while skipping those SplashManager
 * reports as already done. The counter object comes from outside through setCount, so increment,
 * decrement and validateCount change that object and not a copy.
 */
package com.belberio.equalizerplus.cohorte.data;

import com.belberio.equalizerplus.cohorte.splash.SplashManager;
import com.belberio.equalizerplus.cohorte.utils.ISearchable;
import com.belberio.equalizerplus.utils.LogUtils;

import java.util.ArrayList;
import java.util.Random;

public class CohorteAction implements ISearchable {
    private static final String TAG = "CohorteAction";

    private String id;
    private CohorteCount count;
    private int countMax;
    private String redirectionInterne;
    private boolean needToBeNotified;
    private String countId;
    private String notificationId = null;
    private ArrayList<CohorteSplash> splashes;
    /**
     * validateCount sets the counter to this value, which fails the count test in
     * getCurrentSplashInfo whenever countMax is 1000 or less.
     */
    private static final int COUNT_MAX = 1000;
    /**
     * 86,400,000 ms, the window after the first timestamp during which the action stays open
     * whatever its count.
     */
    private static final long DURATION_DAY_MS = 24 * 60 * 60 * 1000;
    private Random random = null;

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountId() {
        return countId;
    }

    public CohorteCount getCount()
    {
        return this.count;
    }


    public void setCount(CohorteCount cohorteCount) {
        this.count = cohorteCount;
    }

    public void setCountId(String countId) {
        this.countId = countId;
    }

    public void setCountMax(int countMax) {
        this.countMax = countMax;
    }

    public void validateCount(){
        if( count != null ){
            count.setCount(COUNT_MAX);
        }
    }

    public void setRedirectionInterne(String redirectionInterne) {
        this.redirectionInterne = redirectionInterne;
    }

    public void setNeedToBeNotified(boolean needToBeNotified) {
        this.needToBeNotified = needToBeNotified;
    }

    public void setSplashes(ArrayList<CohorteSplash> splashes) {
        this.splashes = splashes;
    }

    public void increment(){
        count.increment();
    }

    public void decrement(){
        count.decrement();
    }

    public CohorteSplashInfo getCurrentSplashInfo(){
        CohorteSplashInfo info = null;
        // Open while count < countMax or less than a day has passed since the timestamp; with
        // countMax 3, count 3 and a timestamp set two hours ago it is still open, while a
        // timestamp of 0 leaves only the count test.
        if( count.getCount() < countMax || System.currentTimeMillis() - count.getTimestamp() < DURATION_DAY_MS ){
            LogUtils.logInfo(TAG, "timestamp : " + count.getId() + " - timestamp : " + (System.currentTimeMillis() - count.getTimestamp()) + " - count : " + count.getCount() + " - max : " + countMax);
            if( random == null ){
                random = new Random();
            }

            // Weighted random draw, retried until a splash not already done is picked
            for(int i = 0; i < 40; i++)
            {
                // Draws 0..99 and subtracts weights in list order; with weights 30 and 70 a draw
                // of 45 leaves 15 after the first and -55 after the second, so the second splash
                // is chosen.
                int randomInt = random.nextInt(100);
                CohorteSplash splash;
                int weight;
                for (int j = 0; j < splashes.size(); j++) {
                    splash = splashes.get(j);
                    weight = splash.getWeight();
                    randomInt -= weight;

                    if (randomInt > 0) {
                        continue;
                    }

                    // A chosen splash that was already done ends this attempt and another draw is
                    // made; after 40 misses, or when every draw exceeds the total weight, null is
                    // returned.
                    if (!SplashManager.getInstance().hasAlreadyDone(splash.getId())) {
                        String splashId = splash.getId();
                        String notifId = null;
                        // Only the first pick, at count 0, records the timestamp that starts the
                        // one-day window and carries the notification id.
                        if (count.getCount() == 0) {
                            // Save timestamp
                            count.setFirstTimestamp(System.currentTimeMillis());
                            notifId = notificationId;
                        }
                        info = new CohorteSplashInfo(
                                splashId,
                                needToBeNotified,
                                notifId,
                                id,
                                count.getCount());
                        return info; // success on the random
                    }
                    break;
                }
            }
        }

        return info;
    }

    public String getRedirectionInterne(){
        return redirectionInterne;
    }

    @Override
    public String getId(){
        return id;
    }

    public void display() {
        LogUtils.logInfo(TAG, "CohorteAction" + " : " + id
                              + " - countMax : " + countMax
                              + " - redirectionInterne : " + redirectionInterne
                              + " - needToBeNotified : " + needToBeNotified
                              + " - notificationId : " + notificationId);

        CohorteSplash splash;
        for (int i = 0; i < splashes.size(); i++) {
            splash = splashes.get(i);
            splash.display();
        }
        count.display();
    }
}
