/*
 * Stand-in for the simple-fb library's com.sromku.simple.fb.listeners.OnPublishListener (not served).
 * Callers override only what they need, so every method has an empty body.
 */
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {
    public void onComplete(String postId) {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }
}
