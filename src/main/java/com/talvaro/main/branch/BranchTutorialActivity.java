/*
 * Shows a two-page tutorial overlay. A tap anywhere on it, or the back key, goes through
 * navigateBack, which moves from the first page to the second or finishes the activity. The intent
 * flag showFullTutorial decides whether the second page is shown, and each page logs its own
 * analytics screen when displayed.
 */
package com.talvaro.main.branch;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.TextSupplier;

public class BranchTutorialActivity extends CustomActionBarActivity implements TextSupplier{
    RelativeLayout tutorialLayout;
    RelativeLayout page1;
    RelativeLayout page2;
    int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!isMemoryPreserved()){
            restartApplication();
        }
        else{
            setContentView(R.layout.branch_tutorial_layout);
            tutorialLayout = (RelativeLayout) findViewById(R.id.branch_list_tutorial_layout);
            page1 = (RelativeLayout) findViewById(R.id.branch_list_tutorial_page1);
            page2 = (RelativeLayout) findViewById(R.id.branch_list_tutorial_page2);

            tutorialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });

            showPage(0);
        }
    }

    /**
     * Any pageId other than 0 shows the second page. The page field records the choice for
     * navigateBack.
     */
    public void showPage(int pageId){
        page = pageId;
        if(page == 0){
            page1.setVisibility(View.VISIBLE);
            page2.setVisibility(View.INVISIBLE);

            AnalyticsTracker.getInstance(this).newScreen(this)
                    .setScreenName("Branch Tutorial")
                    .setScreenDetail("1")
                    .send();
        }
        else{
            page1.setVisibility(View.INVISIBLE);
            page2.setVisibility(View.VISIBLE);

            AnalyticsTracker.getInstance(this).newScreen(this)
                    .setScreenName("Branch Tutorial")
                    .setScreenDetail("2")
                    .send();
        }
    }

    private void navigateBack(){
        if(page == 0){
            // If this flag is turned on, let them see the second page as well
            if(getIntent().getBooleanExtra("showFullTutorial", true)){
                showPage(1);
            }
            else{
                finish();
            }
        }
        else{
            finish();
        }
    }

    @Override
    public void onBackPressed(){
        navigateBack();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public String getText(){
        // Supplies no text.
        return null;
    }
}
