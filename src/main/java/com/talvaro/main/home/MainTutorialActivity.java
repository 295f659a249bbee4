/*
 * Shows a two-step overlay tutorial on top of a mock home screen, with arrows, description panels
 * and category images placed in pixels once the window has been laid out. Every position comes
 * from getRowHeight, which scales the measured height of shopCatLayout; the cell, image and offset
 * helpers all build on it, so they only give useful numbers after layout. showStep swaps which
 * views are visible and stores the step in the field step, which the overlay tap, the back key and
 * getText all read. On step 0 a tap or a back press moves to step 1; on step 1 a tap finishes the
 * activity and back uses the default handling.
 */
package com.talvaro.main.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.DimenUtil;
import com.talvaro.helper.TextSupplier;
import com.talvaro.ui.ISimHexagonLayout;

public class MainTutorialActivity extends CustomActionBarActivity implements TextSupplier {

    ImageView mainImage;
    LinearLayout topArrowLayout;
    TextView topArrowText, bottomArrowText, planText, dataText;
    ImageView topArrow, bottomArrow, planIcon, dataIcon;

    RelativeLayout dataDescriptionLayout;
    RelativeLayout planDescriptionLayout;

    LinearLayout bottomArrowLayout;

    ImageView pinkCate;
    ImageView orangeCate;
    ImageView blueCate;
    ImageView greenCate;

    RelativeLayout tutorialLayout;

    /**
     * Current tutorial step: 0 is the first screen and any other value is treated as the second;
     * it is set only through showStep.
     */
    int step;

    RelativeLayout shopCatLayout;

    ISimHexagonLayout hexagonLayout;

    LinearLayout toolbarLayout;
    LinearLayout dataUsageLayout, planLayout, inboxLayout, settingLayout, regionText;

    RelativeLayout regionLayout;
    LinearLayout fourCateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isMemoryPreserved reports false the app is restarted and the layout is never
        // inflated, so every view field stays null and none of the code below runs.
        if (isMemoryPreserved() == false) {
            restartApplication();
        } else {
            setContentView(R.layout.main_tutorial_layout);

            mainImage = (ImageView) findViewById(R.id.main_tutorial_main_img);

            topArrowLayout = (LinearLayout) findViewById(R.id.main_tutorial_top_arrow_layout);
            topArrowText = (TextView) findViewById(R.id.main_tutorial_top_arrow_tv);
            topArrow = (ImageView) findViewById(R.id.main_tutorial_top_arrow);

            bottomArrowText = (TextView) findViewById(R.id.main_tutorial_bottom_arrow_tv);
            bottomArrow = (ImageView) findViewById(R.id.main_tutorial_bottom_arrow);

            planText = (TextView) findViewById(R.id.main_tutorial_plan_text);
            planIcon = (ImageView) findViewById(R.id.main_tutorial_plan);

            dataText = (TextView) findViewById(R.id.main_tutorial_data_text);
            dataIcon = (ImageView) findViewById(R.id.main_tutorial_data);

            dataDescriptionLayout = (RelativeLayout) findViewById(R.id.main_tutorial_data_description_layout);
            planDescriptionLayout = (RelativeLayout) findViewById(R.id.main_tutorial_plan_description_layout);

            bottomArrowLayout = (LinearLayout) findViewById(R.id.main_tutorial_bottom_arrow_layout);
            orangeCate = (ImageView) findViewById(R.id.main_tutorial_orange_cate);
            pinkCate = (ImageView) findViewById(R.id.main_tutorial_pink_cate);
            blueCate = (ImageView) findViewById(R.id.main_tutorial_blue_cate);
            greenCate = (ImageView) findViewById(R.id.main_tutorial_green_cate);

            tutorialLayout = (RelativeLayout) findViewById(R.id.main_tutorial_tutorial_layout);
            shopCatLayout = (RelativeLayout) findViewById(R.id.main_tutorial_shopcat_layout);

            hexagonLayout = (ISimHexagonLayout) findViewById(R.id.main_tutorial_hexagon_layout);

            toolbarLayout = (LinearLayout) findViewById(R.id.main_tutorial_toolbar_layout);
            dataUsageLayout = (LinearLayout) findViewById(R.id.main_tutorial_datausage_layout);
            planLayout = (LinearLayout) findViewById(R.id.main_tutorial_plan_layout);
            inboxLayout = (LinearLayout) findViewById(R.id.main_tutorial_inbox_layout);
            settingLayout = (LinearLayout) findViewById(R.id.main_tutorial_setting_layout);
            regionText = (LinearLayout) findViewById(R.id.main_tutorial_region_text);
            regionLayout = (RelativeLayout) findViewById(R.id.main_tutorial_region_layout);
            fourCateLayout = (LinearLayout) findViewById(R.id.main_tutorial_four_cate_layout);

            // A tap anywhere on the overlay moves from step 0 to step 1, and from any later step
            // it closes the tutorial.
            tutorialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (step == 0) {
                        showStep(1);
                    } else {
                        finish();
                    }
                }
            });

            // View sizes such as shopCatLayout.getHeight() and the icon widths are 0 until the
            // first layout pass, so all placement waits for this callback.
            getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int gap = DimenUtil.dpToPx(5, MainTutorialActivity.this);
                    // Removing the listener straight away makes the placement run once; otherwise
                    // every later layout pass, including those caused by the setLayoutParams calls
                    // below, would run it again.
                    getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    RelativeLayout.LayoutParams planDescriptionLayoutLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The left margin works out to an eighth of the screen minus half the icon
                    // width; for a 1080 px screen and a 100 px icon that is 270 - 135 - 50 = 85
                    // px.
                    planDescriptionLayoutLayout.setMargins(getScreenWidth(MainTutorialActivity.this) / 4 - getScreenWidth(MainTutorialActivity.this) / 8 - planIcon.getWidth() / 2, 0, 0, 0);
                    planDescriptionLayoutLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    planDescriptionLayout.setLayoutParams(planDescriptionLayoutLayout);

                    RelativeLayout.LayoutParams dataDescriptionLayoutLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Same scheme a quarter screen further right: 540 - 135 - 50 = 355 px with the
                    // numbers above.
                    dataDescriptionLayoutLayout.setMargins(getScreenWidth(MainTutorialActivity.this) / 2 - getScreenWidth(MainTutorialActivity.this) / 8 - dataIcon.getWidth() / 2, 0, 0, 0);
                    dataDescriptionLayoutLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    dataDescriptionLayout.setLayoutParams(dataDescriptionLayoutLayout);

                    RelativeLayout.LayoutParams topArrowLayoutLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Centres the arrow label one and a half cell widths in and puts the bottom of
                    // the arrow at the image top; with a 172 px cell and a 10 px gap the label
                    // centre is at 10 + 86 * 3 = 268 px.
                    topArrowLayoutLayout.setMargins(gap + getCellWidth() / 2 * 3 - topArrowText.getWidth() / 2, getImageTop() - topArrow.getHeight() - topArrowText.getHeight(), 0, 0);
                    topArrowLayout.setLayoutParams(topArrowLayoutLayout);

                    // The image is three cells wide and three overlapping rows tall; because these
                    // are LinearLayout params, its parent must be a LinearLayout.
                    LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(getImageWidth(), getImageHeight());
                    imageLayout.setMargins(gap, getImageTop(), 0, 0);
                    mainImage.setLayoutParams(imageLayout);
                    // FIT_XY stretches the picture to exactly the computed box, whatever its own
                    // aspect ratio.
                    mainImage.setScaleType(ImageView.ScaleType.FIT_XY);

                    RelativeLayout.LayoutParams bottomArrowLayoutLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Horizontally centred two and a half cells in; vertically one cell width
                    // below the offset returned by navigateBack.
                    bottomArrowLayoutLayout.setMargins(gap + getCellWidth() / 2 * 5 - bottomArrowText.getWidth() / 2, navigateBack() + getCellWidth(), 0, 0);
                    bottomArrowLayout.setLayoutParams(bottomArrowLayoutLayout);

                    int cellWidth = getCellWidth();
                    int rowHeight = getRowHeight();
                    // Each category image gets its own params object sized one cell by one row.
                    LinearLayout.LayoutParams orangeCateLayout = new LinearLayout.LayoutParams(cellWidth, rowHeight);
                    LinearLayout.LayoutParams blueCateLayout = new LinearLayout.LayoutParams(cellWidth, rowHeight);
                    LinearLayout.LayoutParams pinkCateLayout = new LinearLayout.LayoutParams(cellWidth, rowHeight);
                    LinearLayout.LayoutParams greenCateLayout = new LinearLayout.LayoutParams(cellWidth, rowHeight);
                    pinkCate.setLayoutParams(pinkCateLayout);
                    orangeCate.setLayoutParams(orangeCateLayout);
                    blueCate.setLayoutParams(blueCateLayout);
                    greenCate.setLayoutParams(greenCateLayout);
                    pinkCate.setScaleType(ImageView.ScaleType.FIT_XY);
                    orangeCate.setScaleType(ImageView.ScaleType.FIT_XY);
                    blueCate.setScaleType(ImageView.ScaleType.FIT_XY);
                    greenCate.setScaleType(ImageView.ScaleType.FIT_XY);

                    // The existing params are reused, so this cast only holds while fourCateLayout
                    // sits inside a RelativeLayout.
                    RelativeLayout.LayoutParams fourCateLayoutLayout = (RelativeLayout.LayoutParams) fourCateLayout.getLayoutParams();
                    fourCateLayoutLayout.setMargins(getCellWidth() / 2 + DimenUtil.dpToPx(5, MainTutorialActivity.this), navigateBack(), 0, 0);
                    fourCateLayout.setLayoutParams(fourCateLayoutLayout);
                }
            });

            // Step 0 is applied at once, before the layout callback runs, so the first frame
            // already shows the right set of views.
            showStep(0);
        }
    }

    /**
     * Vertical offset below five overlapping rows plus 5 dp of padding; with rowHeight 198, rowGap
     * -39 and 10 px per 5 dp it is 990 - 195 + 10 = 805 px.
     */
    public int navigateBack() {
        return getRowHeight() * 5 + getRowGap() * 5 + DimenUtil.dpToPx(5, this);
    }

    /**
     * The cell width is 174/200 of the row height using integer division; a 198 px row gives 34452
     * / 200 = 172 px.
     */
    public int getCellWidth() {
        return (getRowHeight() * 174 / 200);
    }

    private int getImageWidth() {
        return getCellWidth() * 3;
    }

    /**
     * Three rows plus the two negative gaps between them; for a 198 px row that is 594 - 78 = 516
     * px, the same as getImageWidth in that case.
     */
    private int getImageHeight() {
        return getRowHeight() * 3 + getRowGap() * 2;
    }

    /**
     * One row plus one gap below the top padding, so the image starts where the second row begins:
     * 198 - 39 + 10 = 169 px.
     */
    private int getImageTop() {
        return getRowHeight() + getRowGap() + DimenUtil.dpToPx(5, this);
    }

    // a fifth of the shop category area without its padding
    private int getRowHeight() {
        // This padding is taken off both the top and the bottom; at a density of 2 it is 10 px.
        int gap = DimenUtil.dpToPx(5, this);
        // Example: a 1010 px shopCatLayout loses 20 px of padding, and 200 * 990 / 1000 = 198 px.
        int rowHeight = 200 * (shopCatLayout.getHeight() - gap - gap) / 1000;
        Log.e("rowHeight", "" + rowHeight);
        return rowHeight;
    }

    // negative, so that neighbouring rows overlap
    private int getRowGap() {
        // The minus is applied first and the division then truncates toward zero: -198 * 40 / 200
        // = -7920 / 200 = -39.
        return -getRowHeight() * 40 / 200;
    }

    /**
     * Sets the visibility for the given step and reports it as a screen view; any value other than
     * 0 selects the second screen.
     */
    public void showStep(int stepToShow) {

        step = stepToShow;
        if (step == 0) {
            // Analytics counts steps from 1, so internal step 0 is sent as "1".
            AnalyticsTracker.getInstance(MainTutorialActivity.this).newScreen(this).setScreenName("Home Tutorial").setScreenStep("1").send();

            planDescriptionLayout.setVisibility(View.VISIBLE);
            dataDescriptionLayout.setVisibility(View.VISIBLE);
            bottomArrowLayout.setVisibility(View.INVISIBLE);
            fourCateLayout.setVisibility(View.INVISIBLE);
            toolbarLayout.setVisibility(View.VISIBLE);

            // The toolbar stays visible in step 0, but with a transparent background and only its
            // data-usage and plan entries showing, so the tutorial points at those two items.
            toolbarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            dataUsageLayout.setVisibility(View.VISIBLE);
            planLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.INVISIBLE);
            inboxLayout.setVisibility(View.INVISIBLE);
            // INVISIBLE rather than GONE keeps the shop category area in the layout, and
            // getRowHeight depends on its measured height.
            shopCatLayout.setVisibility(View.INVISIBLE);
            regionLayout.setVisibility(View.VISIBLE);
        } else {
            AnalyticsTracker.getInstance(MainTutorialActivity.this).newScreen(this).setScreenName("Home Tutorial").setScreenStep("2").send();

            // Step 1 hides the toolbar as a whole and does not touch its children, so the child
            // visibilities set in step 0 stay as they were.
            toolbarLayout.setVisibility(View.INVISIBLE);
            fourCateLayout.setVisibility(View.VISIBLE);
            bottomArrowLayout.setVisibility(View.VISIBLE);
            planDescriptionLayout.setVisibility(View.INVISIBLE);
            dataDescriptionLayout.setVisibility(View.INVISIBLE);
            shopCatLayout.setVisibility(View.VISIBLE);
            regionLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // On step 0 back advances the tutorial instead of leaving; on any later step the normal
        // back behaviour applies.
        if (step == 0) {
            showStep(1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getText() {
        // Reports the visible step as "1" or "2", matching the analytics step labels.
        return step == 0 ? "1" : "2";
    }
}
