/*
 * Stand-in for the simple-fb library's com.sromku.simple.fb.listeners.OnProfileListener (not served).
 * Callers override only what they need, so every method has an empty body.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener {
    public void onComplete(Profile profile) {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }
}
