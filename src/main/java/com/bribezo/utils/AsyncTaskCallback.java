/*
 * Callback that receives one result value once asynchronous work ends.
 */
package com.bribezo.utils;

public interface AsyncTaskCallback<V> {
    void callback(V value);
}
