/*
 * Shows a blogger's profile from the BloggerInfo passed in the Intent by the post list screen.
 * onCreate fills the name, post count, icon, and the HTML title and description. It then colours
 * the bubbles and count with the style set and virtual character found at the same vcPosition
 * index. The close button logs a click and finishes with a fade-out.
 */
package com.talvaro.main.blog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.BloggerInfo;
import com.talvaro.theme.ThemeDrawableSet;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.helper.VirtualCharacterStyles;

/**
 * Blogger Info Activity
 *
 **/
public class BloggerInfoActivity extends CustomActionBarActivity implements TextSupplier {
    private BloggerInfo blogger;
    int bloggerId;
    /**
     * Index shared by VirtualCharacterStyles.getStyles and getAppState().getVirtualCharacters();
     * it must be in range for both lists.
     */
    int vcPosition = 0;

    ImageView characterImage;
    TextView characterName, editingCountView, descriptionView, titleView;
    ImageView editingIcon, bubbleView, closeButton, vcImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When app memory was not preserved the app restarts and no view is populated.
        if (!isMemoryPreserved())
            restartApplication();
        else {
            setContentView(R.layout.blogger_info_activity);

            if (getIntent() != null) {
                // These keys match the extras the blogger list puts when its name is tapped;
                // bloggerId becomes -1 if that extra is absent.
                blogger = (BloggerInfo) getIntent().getSerializableExtra("bloggerInfo");
                bloggerId = getIntent().getIntExtra("bloggerID", -1);
                vcPosition = getIntent().getIntExtra("vcPosition", 0);
            }
            // Get all views
            titleView = (TextView) findViewById(R.id.characterTitle);
            characterImage = (ImageView) findViewById(R.id.bloggerinfo_characterImage);
            characterName = (TextView) findViewById(R.id.bloggerinfo_characterName);
            closeButton = (ImageView) findViewById(R.id.bloggerinfo_btnClose);
            descriptionView = (TextView) findViewById(R.id.bloggerinfo_description);
            bubbleView = (ImageView) findViewById(R.id.bloggerinfo_bubble);
            editingIcon = (ImageView) findViewById(R.id.bloggerinfo_editing);
            editingCountView = (TextView) findViewById(R.id.bloggerinfo_editingNum);
            vcImageView = (ImageView) findViewById(R.id.virtualCharacterImg);

            // Populate
            NetworkHelper.loadImageWithPlaceholder(this, blogger.icon, characterImage, R.drawable.placeholder_isim_medium);
            characterName.setText(blogger.name);
            // The post count is shown as plain decimal text.
            editingCountView.setText("" + blogger.blogPostCount);

            // Description and title are parsed as HTML, so markup from the server is rendered; a
            // missing value shows empty text.
            if (blogger.description != null && !blogger.description.equals(""))
                descriptionView.setText(Html.fromHtml(blogger.description));
            else
                descriptionView.setText(Html.fromHtml(""));

            if (blogger.title != null && !blogger.title.equals(""))
                titleView.setText(Html.fromHtml(blogger.title));
            else
                titleView.setText(Html.fromHtml(""));

            ThemeDrawableSet styles = VirtualCharacterStyles.getStyles(this).get(vcPosition);
            NetworkHelper.loadImageWithPlaceholder(this, getAppState().getVirtualCharacters().get(vcPosition).icon, vcImageView, R.drawable.placeholder_isim_medium);

            bubbleView.setImageResource(styles.bloggerInfoBubbleRes);
            editingIcon.setImageResource(styles.bloggerEditBubbleRes);
            // The colour is rebuilt as opaque ARGB: characters 1 to 6 are kept and "#FF" is
            // prefixed, so "#3A7BD5" gives "#FF3A7BD5". This needs at least seven characters, and
            // any trailing characters such as an alpha pair are dropped.
            if(getAppState().getVirtualCharacters().get(vcPosition).textColor != null)
                editingCountView.setTextColor(Color.parseColor("#FF" + getAppState().getVirtualCharacters().get(vcPosition).textColor.substring(1, 7)));
            else
                editingCountView.setTextColor(getResources().getColor(styles.bloggerTextColorRes));

            // Actions
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.getInstance(BloggerInfoActivity.this).newEvent().setAction("Click")
                            .setCategory("System")
                            .setLabel("btn_close")
                            .setLanguage(getLanguage())
                            .setDeviceId(getRegionStore().getRegionCode())
                            .setUserProfile(getUserProfile())
                            .setTrackingInfo(getAppState().getDataPlan()).send();
                    // overridePendingTransition runs right after finish, so this screen fades out
                    // with no entry animation for the screen below.
                    finish();
                    overridePendingTransition(0, android.R.anim.fade_out);
                }

            });
        }
    }

    @Override
    public void onResume() {
        // Logs the screen with the blogger id as content id before the superclass resume runs.
        AnalyticsTracker.getInstance(this).newScreen(this)
                .setScreenName("Blogger Info")
                .setContentId(bloggerId + "")
                .send();
        super.onResume();
    }

    @Override
    public String getText() {
        return bloggerId + "";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
