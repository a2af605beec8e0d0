/*
 * Keeps one notification count for the process in a lazily created singleton. getInstance is
 * synchronized so only one instance is built; the increment, reset and set methods then change
 * that shared count.
 */
package com.bribezo;

public class NotificationsCounter {
    private int notificationsNum;
    private static NotificationsCounter instance;

    private NotificationsCounter() {
        notificationsNum = 0;
    }

    public static synchronized NotificationsCounter getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null)
            instance = new NotificationsCounter();

        return instance;
    }

    public void incrementNotificationCounter() {
        notificationsNum++;
    }

    public void resetNotificationCounter() {
        notificationsNum = 0;
    }

    public int getNotificationsNum() {
        return notificationsNum;
    }

    public void setNotificationsNum(int notificationsNum) {
        this.notificationsNum = notificationsNum;
    }
}
