/*
 * Result of a splash pick, carrying the splash id, notify flag, notification id, action id and the
 * count at pick time. Only the category id can change after creation, set by CohorteCategorie.
 */
package com.belberio.equalizerplus.cohorte.data;

public class CohorteSplashInfo {
    private String id;
    private boolean needToBeNotified;
    private String notificationId;
    private String actionId;
    private String categorieId;
    private int countValue;

    public CohorteSplashInfo(String splashId, boolean needToBeNotified, String notificationId, String actionId, int countValue){
        id = splashId;
        this.needToBeNotified = needToBeNotified;
        this.notificationId = notificationId;
        this.actionId = actionId;
        // Stays null until CohorteCategorie.getCurrentSplashInfo tags it with its own id.
        this.categorieId = null;
        // A copy of the counter value when the splash was picked; later counter changes do not
        // update it.
        this.countValue  = countValue;
    }

    public String getNotificationId(){
        return notificationId;
    }

    public String getId() {
        return id;
    }

    public boolean needToBeNotified() {
        return needToBeNotified;
    }

    public String getActionId(){
        return actionId;
    }

    public String getCategoryId(){
        return categorieId;
    }

    public void setCategorieId(String categorieId) {
        this.categorieId = categorieId;
    }

    public int getCountValue()
    {
        return countValue;
    }
}
