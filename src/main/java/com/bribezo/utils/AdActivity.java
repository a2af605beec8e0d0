/*
 * Base activity that shows a banner ad and, when the application allows it, an interstitial. Loads
 * and retries happen only while NetworkState reports a connection. Pacing state lives in the
 * application, cast to InterstitialApplication: a click counter compared against a threshold, a
 * shown-count, and a flag telling whether an interstitial is on screen. Interstitials appear only
 * in a ChisteActivity.
 */
package com.bribezo.utils;

import android.os.Bundle;

import com.bribezo.ChisteActivity;
import com.bribezo.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Configuracion basica para la monetizacion y ads
 */
public abstract class AdActivity extends BaseActivity {
    /**
     * Shared singleton; its context must be set before any callback here checks the connection.
     */
    private final NetworkState networkState = NetworkState.getInstance();
    protected AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Set true when an interstitial loads and false when it closes; checkIfShowInters requires it.
     */
    private boolean isAdLoaded = false;
    private InterstitialApplication application;
    protected boolean isBannerLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast throws unless the application class implements InterstitialApplication.
        application = (InterstitialApplication) getApplication();
        // The content view must contain R.id.adView by this point; otherwise adView is null and
        // setAdListener throws.
        adView = (AdView) findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed banner load is retried at once while connected, with no delay between
                // attempts.
                if (networkState.isConnected()) {
                    adView.loadAd(renewAdd());
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isBannerLoaded = true;
            }
        });
        if (networkState.isConnected()) {
            adView.loadAd(renewAdd());
        }

        // The interstitial is created only when the application allows it; otherwise
        // interstitialAd stays null.
        if (application.showIntersticial()) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.inters_ad_unit_id));
            if (networkState.isConnected()) {
                interstitialAd.loadAd(renewAdd());
            }
            //Listener
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    isAdLoaded = false;
                    application.resetClicksCounter();
                    if (networkState.isConnected()) {
                        interstitialAd.loadAd(renewAdd());
                        application.incrementIntersticialShowedCount();
                    }
                    application.setShowingIntersticial(false);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    isAdLoaded = true;
                    if (!application.isShowingIntersticial() && isAdLoaded && networkState.isConnected()) {
                        // For example, with a threshold of 5 and 5 or more counted clicks, a
                        // freshly loaded interstitial is shown at once; with 4 it waits for
                        // checkIfShowInters.
                        if (application.getClicksToShowIntersticial() <= application.getClicksCounter()) {
                            showIntersticial();
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (networkState.isConnected()) {
                        interstitialAd.loadAd(renewAdd());
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Every pause calls decreaseClicksCounter, which feeds the threshold comparison.
        application.decreaseClicksCounter();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Builds a fresh request for each load and registers three device ids as test devices, so
     * those devices receive test ads.
     */
    protected AdRequest renewAdd() {
        return new AdRequest.Builder().addTestDevice("D83DC3A24FF75974610E983AA04FD4A4")
                .addTestDevice("BC12707C40D8CE910B613A163A7548FE")
                .addTestDevice("A07CAAA4768CBB8F6B62A139BC87270D")
                .build();
    }


    /**
     * Shows a loaded interstitial only inside a ChisteActivity and only while connected, then sets
     * the showing flag so a second one cannot start. In any other case it requests a new load
     * instead.
     */
    private synchronized void showIntersticial() {
        if (interstitialAd != null && interstitialAd.isLoaded() && this instanceof ChisteActivity) {
            if (networkState.isConnected()) {
                interstitialAd.show();
                application.setShowingIntersticial(true);
            }
        } else {
            if (networkState.isConnected()) {
                interstitialAd.loadAd(renewAdd());
            }
        }
    }

    /**
     * Checks if intersticial should be shown
     */
    protected synchronized void checkIfShowInters() {
        // All four conditions must hold: no interstitial on screen, one loaded, a connection, and
        // counted clicks at or above the threshold.
        if (!application.isShowingIntersticial() && isAdLoaded && networkState.isConnected() &&
                application.getClicksToShowIntersticial() <= application.getClicksCounter()) {
            showIntersticial();
        }
    }
}
