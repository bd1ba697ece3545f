package com.belberio.equalizerplus.store.rewardedaction.socialgifts.model;

/**
 * Points received from a friend through a social network, kept by GiftLimitByDay.
 */
public class Gift {

    private String sender;
    private String senderId;
    private long timestamp;
    private int points;

    /**
     * @param sender    name of the friend who sent the points
     * @param senderId  id of that friend on the social network
     * @param timestamp time of reception, in milliseconds
     * @param points    number of points received
     */
    public Gift(String sender, String senderId, long timestamp, int points) {
        this.sender = sender;
        this.senderId = senderId;
        this.timestamp = timestamp;
        this.points = points;
    }

    public String getSender() {
        return sender;
    }

    public String getSenderId() {
        return senderId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPoints() {
        return points;
    }
}
