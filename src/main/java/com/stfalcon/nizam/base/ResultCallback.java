package com.stfalcon.nizam.base;

/**
 * Receives a single yes-or-no answer, as from checkVersion.
 */
public interface ResultCallback {
    public void onResult(boolean result);
}
