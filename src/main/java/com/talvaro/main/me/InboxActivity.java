/*
 * Shows the logged-in member's inbox as a paged list that grows as the user scrolls. loadInbox
 * fetches one page at a time, appends it to the shared inboxData list and rebuilds the adapter.
 * Meanwhile the scroll listener records the scroll position and asks for the next page when the
 * last row is visible. Tapping a row marks it read locally, hands the whole list to app state,
 * opens InboxMessageDetailActivity with the message id and tells the server the message was read.
 * On return, onResume redraws the list so the row shows as read and restores the saved scroll
 * position.
 */
package com.talvaro.main.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.InboxMessage;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.InboxResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.main.login.GuestLoginActivity;

import java.util.ArrayList;

public class InboxActivity extends CustomActionBarActivity implements TextSupplier {

    private RelativeLayout noResultLayout;
    private ListView listView;

    /**
     * nextPage is the page the next request asks for, starting at 1 and incremented on each
     * successful load; totalPages comes from the server, so with a total of 3 the scroll-triggered
     * loads stop once nextPage reaches 4.
     */
    private int nextPage = 1, totalPages = 1;
    /**
     * Gate for scroll-triggered loading: false until the first response arrives and again while a
     * request is in flight, so repeated onScroll calls at the bottom do not fire duplicate
     * requests.
     */
    private boolean canLoadMore = false;
    private InboxResponse response;
    private InboxData inboxData;
    private InboxAdapter adapter;

    /**
     * The tapped message and its row index, kept so onResume can write the read state back into
     * the list after the detail screen closes.
     */
    private InboxMessage selectedMessage;
    private int selectedPosition;

    /**
     * Last recorded first visible row and its pixel offset from the list's top padding, used to
     * restore the scroll position after the adapter is replaced.
     */
    private int firstVisiblePosition;
    private int firstVisibleOffset;

    /**
     * Binds each InboxMessage to an inbox_listview row, reading straight from the messages list it
     * was given; the click handler reads from that list by position rather than through getItem or
     * getItemId.
     */
    class InboxAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        InboxData data;

        /**
         * These views are held in fields and reassigned on every getView call, so they refer to
         * whichever row was bound last.
         */
        TextView headerView, dateView;
        ImageView readIcon;

        public InboxAdapter(Context context, InboxData data) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            // Zero rows when no data was supplied.
            return data != null ? data.messages.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {

            View view = convertView;
            // Inflates only when the list has no recycled row to reuse.
            if (view == null) {
                view = inflater.inflate(R.layout.inbox_listview, container, false);
            }

            headerView = (TextView) view.findViewById(R.id.inbox_header);
            dateView = (TextView) view.findViewById(R.id.inbox_date);

            readIcon = (ImageView) view.findViewById(R.id.inbox_is_read);
            // Both branches set the typeface and the icon visibility, because a recycled row may
            // still carry the read state of the message it showed before.
            if (data.messages.get(position).isRead) {
                headerView.setTypeface(Typeface.DEFAULT);
                // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                readIcon.setVisibility(View.INVISIBLE);
            } else {
                headerView.setTypeface(Typeface.DEFAULT_BOLD);
                readIcon.setVisibility(View.VISIBLE);
            }

            headerView.setText(data.messages.get(position).inboxTitle);

            // Shows only the first ten characters of publishTime; a value shorter than ten
            // characters makes substring throw StringIndexOutOfBoundsException.
            dateView.setText(data.messages.get(position).publishTime.substring(0, 10));

            return view;
        }
    }

    private class InboxData {
        public ArrayList<InboxMessage> messages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isMemoryPreserved reports false the app is restarted and none of the screen is set
        // up.
        if (!isMemoryPreserved()) {
            restartApplication();
            return;
        }
        setContentView(R.layout.inbox_activity);

        // Guests are sent to GuestLoginActivity and this screen closes before any inbox request is
        // made.
        if (!isLoggedIn()) {
            startActivity(new Intent(this, GuestLoginActivity.class));
            finish();
            return;
        }

        listView = (ListView) findViewById(R.id.inbox_listview);
        noResultLayout = (RelativeLayout) findViewById(R.id.inbox_no_result);

        setActionBarTitle(getString(R.string.main_toolbar_inbox));

        // The list must exist before the first load, which appends into it.
        initInboxData();
        loadInbox(nextPage);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int listPosition, int visibleItemCount, int totalItemCount) {

                // Index just past the last visible row; it equals totalItemCount only when the
                // final row is on screen, e.g. first row 15 with 5 rows visible out of 20.
                int lastItemPosition = listPosition + visibleItemCount;

                // remember the scroll position so it can be restored after the list is rebuilt
                firstVisiblePosition = listView.getFirstVisiblePosition();
                View visibleView = listView.getChildAt(0);
                // The offset is the first child's top minus the list padding, and it is negative
                // when that row is partly scrolled off: a top of 20 with 32 padding gives -12.
                // With no children it is 0.
                firstVisibleOffset = (visibleView == null) ? 0 : (visibleView.getTop() - listView.getPaddingTop());

                // load the next page once the end of the list is reached
                if ((lastItemPosition == totalItemCount) && nextPage <= totalPages && canLoadMore) {
                    loadInbox(nextPage);
                }
            }
        });
    }

    @Override
    public void onResume() {
        AnalyticsTracker.getInstance(this).newScreen(this).setScreenName("Inbox Post").send();
        super.onResume();
        // Runs on every resume, including the first one after onCreate, when nothing has been
        // selected yet.
        navigateBack();
    }

    private void navigateBack() {

        // The selected message is the same object as the list entry and was already flagged read
        // on click; setting it back and rebuilding the adapter redraws that row without the unread
        // marker.
        if (selectedMessage != null) {
            inboxData.messages.set(selectedPosition, selectedMessage);
            setupAdapter(inboxData);
            adapter.notifyDataSetChanged();
        }

        // Replacing the adapter loses the scroll position, so the saved one is reapplied; this is
        // skipped when the saved index lies beyond the current message count.
        if (firstVisiblePosition <= inboxData.messages.size()) {
            listView.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
        }
    }

    private void initInboxData() {
        inboxData = new InboxData();
        inboxData.messages = new ArrayList<>();
    }

    @Override
    public String getText() {
        return null;
    }

    /**
     * Requests one page for the current user and language. Each success advances nextPage whatever
     * the page held, while errors leave nextPage unchanged, so the next scroll to the end retries
     * the same page.
     */
    private void loadInbox(final int pageNumber) {
        ApiClient.getMemberMessageList(this, getUserManager().getUser().mid, getLanguage(), pageNumber, new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {
                // Blocks further scroll-triggered loads until this request ends.
                canLoadMore = false;
                showProgress();
            }

            @Override
            public void onSuccess(BaseResponse result, String rawData) {
                dismissProgress();
                canLoadMore = true;
                nextPage++;
                response = (InboxResponse) result;

                if (response.result != null) {
                    // An empty page shows the no-result layout and leaves the list and totalPages
                    // untouched.
                    if (response.result.size() == 0) {
                        noResultLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Pages are appended, so the list holds every page loaded so far in
                        // request order.
                        inboxData.messages.addAll(response.result);
                        totalPages = response.page.total;
                        // The adapter is replaced rather than updated, which loses the scroll
                        // position; that is why the position restore follows.
                        setupAdapter(inboxData);
                        adapter.notifyDataSetChanged();

                        if (firstVisiblePosition <= inboxData.messages.size()) {
                            listView.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
                        }
                        noResultLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A response without a result list shows a generic error toast, although
                    // nextPage has already been advanced.
                    Toast.makeText(InboxActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message, int statusCode) {
                dismissProgress();
                // Re-enables loading so the user can retry by scrolling to the end again.
                canLoadMore = true;
                if (message != null && message.length() > 0) {
                    Toast.makeText(InboxActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(InboxActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void markMessageRead() {
        // Reads the message id at selectedPosition when called, so it must run after onItemClick
        // has set that index. A successful server reply is ignored, and only failures are reported
        // with a toast.
        ApiClient.readMemberMessage(this, getUserManager().getUser().mid, inboxData.messages.get(selectedPosition).messageId, new NetworkHelper.ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseResponse response, String rawData) {
            }

            @Override
            public void onError(String message, int statusCode) {
                if (message != null && message.length() > 0) {
                    Toast.makeText(InboxActivity.this, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(InboxActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Creates a fresh adapter over the given data and attaches the click listener; it is called
     * after each non-empty page load and after returning from the detail screen.
     */
    private void setupAdapter(final InboxData inboxData) {
        adapter = new InboxAdapter(this, inboxData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stored for markMessageRead and for the write-back in onResume.
                selectedPosition = position;
                if (inboxData != null) {
                    selectedMessage = new InboxMessage();
                    selectedMessage = inboxData.messages.get(selectedPosition);
                    // Flags the list entry itself as read, so the row shows as read even if
                    // markMessageRead later fails.
                    selectedMessage.isRead = true;

                    AnalyticsTracker.getInstance(InboxActivity.this).newEvent().setAction("Click").setCategory("Member").setLabel("listitem_post").setUser(getUserProfile()).setRegionCode(getRegionStore().getRegionCode()).setLanguage(getLanguage())
                            .setSimInfo(getAppState().getDataPlan()).setItemId(inboxData.messages.get(selectedPosition).messageId).send();

                    // The detail screen looks its message up by id in this shared list instead of
                    // receiving the message itself.
                    getAppState().setInboxMessages(inboxData.messages);
                    Intent intent = new Intent(InboxActivity.this, InboxMessageDetailActivity.class);
                    intent.putExtra("messageId", inboxData.messages.get(selectedPosition).messageId);
                    startActivity(intent);

                    // Sent after startActivity, so the server update runs while the detail screen
                    // opens.
                    markMessageRead();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
