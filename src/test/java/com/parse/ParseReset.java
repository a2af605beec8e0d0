package com.parse;

/**
 * Parse keeps static state that outlives a Robolectric test; this drops it so the next
 * Application.onCreate can enable the local datastore and initialize again.
 */
public final class ParseReset {
    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
