/*
 * Stand-in for com.zf.myzxing.manager.BeepManager (not served), which beeps on a scan with a sound
 * the module ships. That sound is not had here, so it plays nothing.
 */
package com.zf.myzxing.manager;

import android.app.Activity;

public class BeepManager {

    public BeepManager(Activity activity) {
    }

    public void prepare() {
    }

    public void playBeep() {
    }
}
