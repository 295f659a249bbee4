/*
 * Displays one inbox message in full. onCreate reads the messageId extra and copies the message
 * list that InboxActivity left in app state. showMessage then fills the title, date and body from
 * the first entry whose id matches.
 */
package com.talvaro.main.me;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.InboxMessage;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.TextSupplier;
import com.talvaro.main.login.GuestLoginActivity;

import java.util.ArrayList;

public class InboxMessageDetailActivity extends CustomActionBarActivity implements TextSupplier {

    private TextView titleView, dateView, contentView;
    private String messageId;

    private MessageData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isMemoryPreserved()) {
            restartApplication();
            return;
        }
        setContentView(R.layout.inbox_message_detail);

        if (!isLoggedIn()) {
            startActivity(new Intent(this, GuestLoginActivity.class));
            finish();
            return;
        }

        titleView = (TextView) findViewById(R.id.inbox_message_detail_title);
        dateView = (TextView) findViewById(R.id.inbox_message_detail_date);
        contentView = (TextView) findViewById(R.id.inbox_message_detail_content);

        setActionBarTitle(getString(R.string.main_toolbar_inbox));

        // When the extra is absent this is null, and showMessage then matches no entry.
        messageId = getIntent().getStringExtra("messageId");

        AnalyticsTracker.getInstance(this).newScreen(this).setScreenName("Inbox Info").setContentId(messageId).send();
        navigateBack();
    }

    /**
     * Copies the shared list into this screen's own list before looking up the message, then logs
     * a view event.
     */
    private void navigateBack() {
        data = new MessageData();
        data.messages = new ArrayList<>();
        data.messages.addAll(getAppState().getInboxMessages());
        showMessage();
        AnalyticsTracker.getInstance(InboxMessageDetailActivity.this).newEvent().setAction("View").setCategory("Member").setLabel("listitem_detail").setUser(getUserProfile()).setRegionCode(getRegionStore().getRegionCode())
                .setLanguage(getLanguage()).setSimInfo(getAppState().getDataPlan()).send();
    }

    private void showMessage() {
        for (int i = 0; i < data.messages.size(); i++) {
            // Linear scan in which the first matching id wins; when none matches, the views keep
            // their layout contents.
            if (data.messages.get(i).messageId.equals(messageId)) {
                titleView.setText(data.messages.get(i).inboxTitle);
                // As in the inbox rows, only the first ten characters of publishTime are shown, so
                // the value must be at least ten characters long.
                dateView.setText(data.messages.get(i).publishTime.substring(0, 10));
                contentView.setText(data.messages.get(i).inboxContent);
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getText() {
        // Supplies the shown message id as this screen's TextSupplier text.
        return messageId;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class MessageData {
        public ArrayList<InboxMessage> messages;
    }
}
