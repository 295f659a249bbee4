/*
 * Shows one blogger's profile, fetched from the server by the id passed in the launching intent.
 * onCreate builds a custom action bar and starts the request under a progress dialog; a successful
 * response is stored in bloggerCharacter and copied into the views by setDataView. The dialog
 * field pd is shared between the request callbacks and onDestroy: onDestroy clears it, and
 * onSuccess returns without touching views when it is null, so a response arriving after the
 * screen is gone is dropped.
 */
package com.talvaro.main;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvaro.R;
import com.talvaro.main.simcard.DataUsageActivity;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.HelperFunction;
import com.talvaro.helper.LogActivity;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.model.receivefromserver.BloggerCharacter;
import com.talvaro.model.receivefromserver.CategoryAPI;
import com.talvaro.model.receivefromserver.VirtualCharacterList;
import com.talvaro.objInterface.ConnectionResponseHandler;

import java.util.ArrayList;

public class BloggerInfoActivity extends LogActivity {
    int bloggerId;
    String title;
    BloggerCharacter bloggerCharacter;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blogger_info_activity);
        if(getIntent() != null){
            // A missing extra leaves -1, which is still sent as the last segment of the request
            // path.
            bloggerId = getIntent().getIntExtra("bloggerId",-1);
            title = getIntent().getStringExtra("title");
        }
        setActionBar();
        getBloggerListDataByNetwork();
    }

    @Override
    protected void onDestroy() {
        if (pd != null) {
            pd.dismiss();
            // Nulling pd is what tells a late onSuccess that the activity is gone.
            pd = null;
        }
        super.onDestroy();
    }

    /**
     * Requires bloggerCharacter and HomePageActivity.categoryAPI to be set. Counts are turned into
     * strings with + "" so setText takes them as text, not as resource ids, and Html.fromHtml
     * renders markup in the title and description.
     */
    public void setDataView(){
        HelperFunction.loadImageViewFromInternet(((ImageView) findViewById(R.id.characterImage)), bloggerCharacter.icon, R.drawable.placeholder_isim_medium);
        ((TextView) findViewById(R.id.characterName)).setText(bloggerCharacter.name);
        ((TextView) findViewById(R.id.characterTitle)).setText(Html.fromHtml(bloggerCharacter.title));
        ((TextView) findViewById(R.id.ratingNum)).setText(bloggerCharacter.favouriteCount + "");
        ((TextView) findViewById(R.id.editingNum)).setText(bloggerCharacter.blogPostCount + "");
        ((TextView) findViewById(R.id.description)).setText(Html.fromHtml(bloggerCharacter.description));
        CategoryAPI categoryAPI = HomePageActivity.categoryAPI;
        ArrayList<VirtualCharacterList> virtualCharacterList = categoryAPI.virtualCharacterList;
        // Linear search of the shared character list for the first entry with the blogger's master
        // id; only that icon is loaded, and with no match the view keeps what the layout gave it.
        for (int i = 0; i < virtualCharacterList.size(); i++) {
            if (bloggerCharacter.virtualCharacterMasterId == virtualCharacterList
                    .get(i).virtualCharacterMasterId) {
                HelperFunction.loadImageViewFromInternet(
                        ((ImageView) findViewById(R.id.virtualCharacterImg)),
                        virtualCharacterList.get(i).icon,
                        R.drawable.placeholder_isim_large);
                break;
            }
        }
    }

    public void setActionBar(){
        View bg = View.inflate(this, R.layout.action_bar_bg, null);
        ActionBar action = getActionBar();
        action.setCustomView(bg);
        action.setDisplayShowCustomEnabled(true);
        action.setDisplayShowHomeEnabled(false);
        action.setDisplayHomeAsUpEnabled(false);
        action.setDisplayShowHomeEnabled(false);
        action.setDisplayShowTitleEnabled(false);

        final LinearLayout menuLty = (LinearLayout) bg.findViewById(R.id.menuLty);
        final LinearLayout backBtn = (LinearLayout) bg.findViewById(R.id.backBtn);
        menuLty.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView actionBarTitle = (TextView) bg.findViewById(R.id.actionBarTitle);
        // Spaces leave the bar's text area visually empty.
        actionBarTitle.setText("   ");
        View bgColor = bg.findViewById(R.id.actionBarBgColor);
        if (TalvaRoApplication.configuration != null) {
            // detail_theme is used as the hex digits after '#'; Color.parseColor throws
            // IllegalArgumentException if the result is not a valid color. Without a configuration
            // a fixed fallback color is used.
            bgColor.setBackgroundColor(Color.parseColor("#"
                    + TalvaRoApplication.configuration.detail_theme));
        } else {
            bgColor.setBackgroundColor(Color.parseColor("#aac20c"));
        }

        View newsLty = bg.findViewById(R.id.newsBtn);
        newsLty.setVisibility(View.GONE);

        ProgressBar dataUsageProgressBar = (ProgressBar) bg.findViewById(R.id.dataUsageBtn);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BloggerInfoActivity.this, DataUsageActivity.class);
                startActivity(intent);
            }
        };
        // The bar is filled only when SIM card data is loaded, but the click to DataUsageActivity
        // is attached either way.
        if (TalvaRoApplication.simCardData != null) {
            HelperFunction.setDataProgress(dataUsageProgressBar,
                    TalvaRoApplication.simCardData.credit, this);
        }
        dataUsageProgressBar.setOnClickListener(onClickListener);

    }

    public void getBloggerListDataByNetwork() {
        // The dialog is dismissed in onSuccess, onFailure or onDestroy, whichever comes first.
        pd = ProgressDialog.show(BloggerInfoActivity.this,
                getString(R.string.loading), getString(R.string.loading));
        NetworkConnect.getWithEncryption("/blog/getBloggerInfo/"
                + HelperFunction.networkLangCode[HelperFunction.getLanguage()]
                + "/" + bloggerId, new ConnectionResponseHandler() {

            @Override
            public void onSuccess(Object obj) {
                // pd is null only after onDestroy, so views of a finished activity are not
                // touched.
                if (pd == null) {
                    return;
                }
                pd.dismiss();
                bloggerCharacter = ((BloggerCharacter)obj);
                setDataView();
            }

            @Override
            public void onFailure(String errorTitle, String errorMsg) {
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });
    }
}
