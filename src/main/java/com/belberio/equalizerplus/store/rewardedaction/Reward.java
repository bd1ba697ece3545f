package com.belberio.equalizerplus.store.rewardedaction;

/**
 * Represent a reward
 *
 *
 */
public class Reward
{
	private String id=null;
	/**
	 * Number of points rewarded
	 */
	private int points=0;
	/**
	 * Text corresponding to the number of points
	 */
	private String textPoints=null;
	/**
	 * Promotion on the rewarded action reward
	 */
	private int promotionPercent = 0;

    /**
     * Class constructor, creating a new Reward
     * @param id Id of the reward
     * @param points number of points offered
     */
	public Reward(String id, int points)
	{
        this.id = id;
		this.points = points;
        // textPoints is computed only here and in setTextPoints. setPoints does not refresh it, so
        // call setTextPoints after changing points or the displayed text stays stale.
        setTextPoints();
	}

    /**
     * Class constructor, creating a new Reward with a promotion
     * @param id Id of the reward
     * @param points number of points offered
     */
    public Reward(String id, int points, int promotionPercent)
    {
        this.id = id;
        this.points = points;
        this.promotionPercent = promotionPercent;
        setTextPoints();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getTextPoints() {
        return textPoints;
    }

    public void setTextPoints() {
        // Negative points show a fixed marker instead of a number. Zero and positive values show
        // their decimal digits, e.g. 50 gives "50".
        if(points<0) {
            this.textPoints = "+++";
        }
        else {
            this.textPoints = "" + points;
        }
    }

    public int getPromotionPercent() {
        return promotionPercent;
    }

    public void setPromotionPercent(int promotionPercent) {
        this.promotionPercent = promotionPercent;
    }
}
