/*
 * Runs the intro carousel: a ViewPager of five animated instruction fragments, a page indicator, a
 * skip control and a cloud strip that scrolls without end. Selecting a page starts that fragment's
 * animations, resets every other fragment and restarts a 10 second timer that moves forward one
 * page at a time until the last page. The fragments list is shared by the adapter and the page
 * listener, and the adapter overwrites its entries with whatever fragments the manager restores.
 * The public openRegistration, openLogin and continueAsGuest methods each log an event and open
 * the next screen.
 */
package com.talvaro.main.instruction;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.TextSupplier;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.login.LoginActivity;
import com.talvaro.main.login.RegisterEmailActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class InstructionPageActivity extends CustomActionBarActivity implements TextSupplier {

    private ViewPager viewPager;
    private InstructionPagerAdapter pagerAdapter;
    private CirclePageIndicator pageIndicator;
    private ArrayList<AnimatedInstructionFragment> fragments;

    private LinearLayout skipLayout;

    /**
     * Timer for the automatic advance; it is rescheduled on every page selection and cleared in
     * onDestroy.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isMemoryPreserved() == false) {
            restartApplication();
        } else {
            // Status codes 40301 and 40302 open the registration screen and 40303 and 40304 open
            // the login screen; in every case the carousel below is still built underneath.
            final int memberType = getUserManager().getStatusCode();
            if (memberType == 40301 || memberType == 40302) {
                startActivity(new Intent(this, RegisterEmailActivity.class));
            } else if (memberType == 40303 || memberType == 40304) {
                startActivity(new Intent(this, LoginActivity.class));
            }
            setContentView(R.layout.instruction_page_activity);

            // The 200 ms delay gives cloudLayout time to be laid out, so that getWidth() returns
            // its real width.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    int width = displaymetrics.widthPixels;

                    final RelativeLayout cloudLayout = (RelativeLayout) findViewById(R.id.instruction_cloud_layout);
                    // Moves the strip from just past the right edge to fully off the left edge
                    // over 10 s, repeating forever; for a 1080 px screen and a 400 px strip, x
                    // runs from 1080 to -400.
                    TranslateAnimation animation = new TranslateAnimation(width, -cloudLayout.getWidth(), 0.0f, 0.0f);
                    animation.setDuration(10000);
                    animation.setRepeatCount(Animation.INFINITE);
                    cloudLayout.startAnimation(animation);
                }
            }, 200);

            // Builds the pager, the indicator, the skip control and the auto-advance timer.
            navigateBack();
        }
    }

    @Override
    public void onResume() {
        AnalyticsTracker.getInstance(this).newScreen(this).setScreenName("Introduction").send();
        super.onResume();
    }

    /**
     * Must run after setContentView, because it looks up views in the inflated layout.
     */
    public void navigateBack() {

        pageIndicator = (CirclePageIndicator) findViewById(R.id.instruction_pagerindicator);
        viewPager = (ViewPager) findViewById(R.id.instruction_viewpager);
        skipLayout = (LinearLayout) findViewById(R.id.instructionPage_skip);
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                AnalyticsTracker.getInstance(InstructionPageActivity.this).newEvent()
                        .setAction("Click").setCategory("System").setLabel("btn_skip")
                        .setUserProfile(getUserProfile()).setTrackingInfo(getAppState().getDataPlan()).setLanguage(getLanguage())
                        .setDeviceId(getRegionStore().getRegionCode())
                        .send();

                // Jumping to the last page fires onPageSelected, which then hides the skip control
                // and restarts the timer.
                viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
            }
        });

        // The order of this list is the order of the pages; the first fragment is the only one
        // started without a page selection.
        fragments = new ArrayList<AnimatedInstructionFragment>();
        fragments.add(SimSelectionFragment.newInstance());
        fragments.add(InstructionPage5Fragment.newInstance());
        fragments.add(InstructionPage3Fragment.newInstance());
        fragments.add(InstructionPage2Fragment.newInstance());
        fragments.add(InstructionPage4Fragment.newInstance());
        pagerAdapter = new InstructionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit far above the five pages keeps every fragment alive, so the loop in
        // onPageSelected can reset pages that are off screen.
        viewPager.setOffscreenPageLimit(100);
        pageIndicator.setViewPager(viewPager);

        handler = new Handler();
        // The first automatic advance comes after 10 s if the user does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoAdvance();
            }
        }, 10000);

        // The listener is set on the indicator, which passes on page changes from the pager it was
        // bound to above.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Only the selected fragment starts; all others are reset, which cancels their
                // pending timed reveals.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    if (i == arg0) {
                        fragments.get(i).startAnimations();
                    } else {
                        fragments.get(i).resetViews();
                    }
                }
                if (arg0 == pagerAdapter.getCount() - 1) {
                    skipLayout.setVisibility(View.INVISIBLE);
                } else {
                    skipLayout.setVisibility(View.VISIBLE);
                }

                // Drops any pending advance so that each page change, manual or automatic, gets a
                // full 10 s.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        autoAdvance();
                    }
                }, 10000);
            }
        });


        // ViewPager does not call onPageSelected for the page shown first, so the first fragment
        // is started by hand after 100 ms, which gives it time to create its view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fragments.get(0).startAnimations();
            }
        }, 100);
    }

    private void autoAdvance() {
        // Does nothing on the last page, so the timer chain stops there.
        if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }


    private class InstructionPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        public InstructionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fragment restored by the fragment manager replaces the new one in the list.
            Object item = super.instantiateItem(container, position);
            // Keeps the list pointing at the instance the pager actually shows, so startAnimations
            // and resetViews reach live views after a restore.
            fragments.set(position, (AnimatedInstructionFragment) item);
            return item;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void exitApp() {
        // Calls the default back handling directly, skipping the confirmation dialog set up in
        // onBackPressed below.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first; only confirming leaves, and cancelling keeps the
        // carousel open.
        showConfirmDialog(getString(R.string.quit_the_app_title), getString(R.string.quit_the_app_msg), new ConfirmCallback() {
            @Override
            public void onConfirm() {
                exitApp();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate restarted the app and never created the
        // handler.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public String getText() {
        // This screen has no step label.
        return null;
    }

    public void openRegistration() {
        AnalyticsTracker.getInstance(this).newEvent()
                .setAction("Click").setCategory("Member").setLabel("btn_registration")
                .setUserProfile(getUserProfile()).setTrackingInfo(getAppState().getDataPlan()).setLanguage(getLanguage())
                .setDeviceId(getRegionStore().getRegionCode())
                .send();

        // Clears the pending action and the sign-in fields so registration starts from an empty
        // state; openLogin does the same before opening login.
        getAppState().setPendingAction("");

        getUserManager().setPendingAccount(null);
        getUserManager().setEmail(null);
        getUserManager().setPendingToken(null);

        startActivity(new Intent(InstructionPageActivity.this, RegisterEmailActivity.class));
    }

    public void openLogin() {
        AnalyticsTracker.getInstance(this).newEvent()
                .setAction("Click").setCategory("Member").setLabel("btn_login")
                .setUserProfile(getUserProfile()).setTrackingInfo(getAppState().getDataPlan()).setLanguage(getLanguage())
                .setDeviceId(getRegionStore().getRegionCode())
                .send();
        getAppState().setPendingAction("");

        getUserManager().setPendingAccount(null);
        getUserManager().setEmail(null);
        getUserManager().setPendingToken(null);

        startActivity(new Intent(InstructionPageActivity.this, LoginActivity.class));
    }

    public void continueAsGuest() {
        AnalyticsTracker.getInstance(this).newEvent()
                .setAction("Click").setCategory("Member").setLabel("btn_guest")
                .setUserProfile(getUserProfile()).setTrackingInfo(getAppState().getDataPlan()).setLanguage(getLanguage())
                .setDeviceId(getRegionStore().getRegionCode())
                .send();
        MainActivity.start(this, true, null);
    }
}
