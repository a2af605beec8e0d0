/*
 * Contract the Application object must meet for AdActivity, which casts to it and keeps click and
 * interstitial state there.
 */
package com.bribezo.utils;

public interface InterstitialApplication {
    boolean showIntersticial();

    void resetClicksCounter();

    void decreaseClicksCounter();

    void incrementIntersticialShowedCount();

    int getClicksToShowIntersticial();

    boolean isShowingIntersticial();

    void setShowingIntersticial(boolean state);

    int getClicksCounter();

    int getIntersticialShowedCount();

    void incrementClicksCounter();
}
