package com.belberio.equalizerplus.store.rewardedaction.socialgifts.model;

/**
 * A gift of points received from a friend, as GiftLimitByDay keeps it.
 */
public class Gift {

    private final String sender;
    private final String senderId;
    private final long timestamp;
    private final int points;

    /**
     * @param sender    name of the friend who sent the gift
     * @param senderId  id of the friend on the social network
     * @param timestamp time of the gift (ms since the epoch)
     * @param points    points given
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
