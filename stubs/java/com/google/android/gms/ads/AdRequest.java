/*
 * Stand-in for the ads service's request (the ads SDK is not served here; see README).
 * No request leaves the device, so the test device ids are not kept.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
