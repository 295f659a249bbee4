/*
 * Base activity that makes most screens full screen, reports lifecycle steps through an
 * overridable logEvent hook and sends an analytics event on back. It keeps at most one progress
 * spinner in progressDialog: showProgress replaces it and dismissProgress closes it. It also
 * offers shared helpers for confirm dialogs, screen width and hiding the keyboard. On each resume
 * it hands itself to ActivityHolder.
 */
package com.talvaro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.talvaro.helper.ActivityHolder;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.AppPreferences;
import com.talvaro.helper.DimenUtil;
import com.talvaro.helper.LanguageManager;
import com.talvaro.helper.RegionStore;
import com.talvaro.helper.UserSession;

public class BaseActivity extends FragmentActivity {

    /**
     * Current spinner; null until showProgress first runs, then reassigned on each call after the
     * old one is dismissed.
     */
    private ACProgressFlower progressDialog;

    /**
     * Empty here, so the lifecycle calls below record nothing unless a subclass overrides it.
     */
    protected void logEvent(String eventDescription) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full screen applies unless the simple class name contains Register, Forget or
        // UpdatePersonalInfo, or is exactly LoginActivity, since matches needs the whole name to
        // fit; a class named LoginActivityX would still go full screen.
        if (!(getClass().getSimpleName().contains("Register")
                || getClass().getSimpleName().contains("Forget")
                || getClass().getSimpleName().matches("LoginActivity")
                || getClass().getSimpleName().contains("UpdatePersonalInfo"))
                )
            setFullScreen();
        logEvent("onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        logEvent("onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so ActivityHolder ends up with the activity that came to the front
        // last.
        ActivityHolder.setActivity(this);
        logEvent("onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logEvent("onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        logEvent("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        logEvent("onStop");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sent after the default back handling, with the current language, region code, user and
        // data plan read from their singletons.
        AnalyticsTracker.getInstance(getBaseContext()).newEvent()
                .setAction("Click")
                .setCategory("System")
                .setLabel("btn_back")
                .setLanguage(LanguageManager.getInstance(getBaseContext()).getLanguage())
                .setRegion(RegionStore.getInstance(getBaseContext()).getRegionCode())
                .setUser(UserSession.getInstance(getBaseContext()).getUser())
                .setBranchItems(AppPreferences.getInstance(getBaseContext()).getDataPlan())
                .send();
    }

    public void dismissProgress() {

        // Failures while dismissing are printed and swallowed, so this can be called at any time,
        // including when nothing is showing.
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void showProgress() {
        // Closes any earlier spinner first, because the field tracks only one and the old one
        // would otherwise stay on screen.
        dismissProgress();

        try {
            progressDialog = new ACProgressFlower.Builder(BaseActivity.this)
                    .direction(100)
                    .themeColor(Color.WHITE)
                    .fadeColor(Color.DKGRAY)
                    .bgAlpha(0.7f)
                    .bgCornerRadius(DimenUtil.toPixels(15, this))
                    .build();
            // Neither an outside touch nor back closes it; only dismissProgress does.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            progressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable alert whose confirm button calls onConfirm; with showCancel a cancel
     * button calls onCancel. A null callback is allowed, and the buttons then only close the
     * dialog.
     */
    public void showDialog(String title, String message, final ConfirmCallback callback, boolean showCancel) {

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (callback != null)
                            callback.onConfirm();
                    }
                });

        if (showCancel) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (callback != null)
                        callback.onCancel();
                }
            });
        }

        builder.show();

    }

    public void showConfirmDialog(String title, String message, final ConfirmCallback callback) {
        showDialog(title, message, callback, true);
    }


    /**
     * Returns the width in pixels of the default display, read through the window manager of the
     * given context.
     */
    public int getScreenWidth(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public void hideKeyboard() {

        View view = this.getCurrentFocus();
        // With no focused view, a new View stands in so there is still a view whose window token
        // can be passed on.
        if (view == null) {
            view = new View(this);
        }
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static interface ConfirmCallback {
        public void onConfirm();

        public void onCancel();
    }
}
