/*
 * Shows the logged-in user's bookmarks in a grid that can be sorted newest-first or oldest-first,
 * opens a detail screen when one is tapped, and lets several be deleted at once. onCreate checks
 * memory and login state, then wires the views; onResume and every spinner selection call
 * loadFavourites, which refills in place the favourites list that the adapter reads directly.
 * setEditMode switches the editMode flag, which swaps the header controls and drives each row's
 * delete overlay and tap behaviour. In edit mode, taps toggle isSelectedForDeletion on the
 * Bookmark objects themselves. The confirm button collects the flagged bookmarks into type/id
 * pairs for deleteSelected, which reloads the list in the current order on success.
 */
package com.talvaro.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvaro.CustomActionBarActivity;
import com.talvaro.R;
import com.talvaro.api.model.Bookmark;
import com.talvaro.api.response.BaseResponse;
import com.talvaro.api.response.BookmarkListResponse;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.ApiClient;
import com.talvaro.helper.NetworkHelper;
import com.talvaro.helper.TextSupplier;
import com.talvaro.main.blog.BlogDetailActivity;
import com.talvaro.main.branch.BranchDetailActivity;
import com.talvaro.main.login.GuestLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class MyFavouriteActivity extends CustomActionBarActivity implements TextSupplier {

    /**
     * The adapter holds this same list instance, so loadFavourites must clear and refill it rather
     * than assign a new list, or the grid would keep showing stale rows.
     */
    List<Bookmark> favourites;
    private ImageView removeButton;
    private ImageView removeConfirmButton;
    private ImageView removeCancelButton;
    private Spinner orderSpinner;
    private GridView gridView;
    FavouriteAdapter adapter;
    /**
     * Read by every getView call and row click; change it only through setEditMode so the header
     * buttons and rows stay in step.
     */
    boolean editMode;
    private LinearLayout orderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When memory was not preserved, the app is restarted and none of the views or listeners
        // below are set up.
        if (!isMemoryPreserved()) {
            restartApplication();
        } else {
            setContentView(R.layout.favourite_activity);
            // A guest is sent to GuestLoginActivity and this screen finishes without looking up
            // its views.
            if (!isLoggedIn()) {
                finish();
                startActivity(new Intent(MyFavouriteActivity.this, GuestLoginActivity.class));
            } else {
                setActionBarTitle(getIntent().getStringExtra("actionBarTitle"));
                gridView = (GridView) findViewById(R.id.favourite_gridview);
                removeButton = (ImageView) findViewById(R.id.favourite_remove);
                removeConfirmButton = (ImageView) findViewById(R.id.favourite_remove_confirm);
                removeCancelButton = (ImageView) findViewById(R.id.favourite_remove_cancel);
                orderSpinner = (Spinner) findViewById(R.id.favourite_order_spinner);
                orderLayout = (LinearLayout) findViewById(R.id.favourite_order_layout);

                favourites = new ArrayList<>();
                adapter = new FavouriteAdapter(favourites);
                gridView.setAdapter(adapter);

                // Spinner position 0 means newest and 1 means oldest; loadFavourites maps position
                // 0 to order "L" and any other position to "O".
                String[] arrayList = {getString(R.string.newest), getString(R.string.oldest)};
                ArrayAdapter<String> orderAdapter = new ArrayAdapter<>(this, R.layout.favourite_spinner, arrayList);
                orderAdapter.setDropDownViewResource(R.layout.favourite_spinner_item);
                orderSpinner.setAdapter(orderAdapter);

                // Picks the newest order as the starting choice before the selection listener is
                // attached.
                orderSpinner.setSelection(0, false);


                orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        // The analytics value for position 0 is "L" and for any other position is
                        // "E", which differs from the "O" order code sent to the server for the
                        // same choice.
                        if(i == 0){
                            AnalyticsTracker.getInstance(MyFavouriteActivity.this).newEvent().setAction("Click").setCategory("App Content")
                                    .setLabel("selection_sort").setDeviceId(getRegionStore().getRegionCode()).setUser(getUserProfile()).setSessionId(getAppState().getDataPlan()).setLanguage(getLanguage())
                                    .setValue("L").send();
                        }else{
                            AnalyticsTracker.getInstance(MyFavouriteActivity.this).newEvent().setAction("Click").setCategory("App Content")
                                    .setLabel("selection_sort").setDeviceId(getRegionStore().getRegionCode()).setUser(getUserProfile()).setSessionId(getAppState().getDataPlan()).setLanguage(getLanguage())
                                    .setValue("E").send();
                        }


                        // Every selection reloads the list from the server in the chosen order.
                        loadFavourites(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Runs after the adapter is set, because setEditMode calls notifyDataSetChanged on
                // it.
                setEditMode(false);

                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setEditMode(true);
                    }
                });

                removeCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing every flag before leaving edit mode redraws all rows at full
                        // opacity and makes the next edit session start with nothing selected.
                        for (Bookmark fav : favourites) {
                            fav.isSelectedForDeletion = false;
                        }
                        setEditMode(false);
                    }
                });

                removeConfirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each flagged bookmark becomes a (bookmarkType, oid as text) pair; for
                        // example, a branch bookmark with oid 42 gives ("M", "42").
                        List<Pair<String, String>> newDelete = new ArrayList<>();
                        for (Bookmark fav : favourites) {
                            if (fav.isSelectedForDeletion) {
                                newDelete.add(new Pair<String, String>(fav.bookmarkType, fav.oid + ""));
                            }
                        }

                        // With nothing selected, confirm only leaves edit mode and makes no
                        // network call.
                        if (newDelete.size() > 0) {
                            deleteSelected(newDelete);
                        } else {
                            setEditMode(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Any index other than 0 falls to "O", including -1 when the spinner has no selection.
     */
    private void loadFavourites(int selectedIndex) {
        String order = "";
        if (selectedIndex == 0) {
            order = "L";
        } else {
            order = "O";
        }
        // The callback's onStart shows the progress indicator, and both onSuccess and onError
        // dismiss it.
        ApiClient.getBookmark(this, getLanguage(), getUserProfile().mid, order, new NetworkHelper.ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response, String message) {
                dismissProgress();
                BookmarkListResponse listResponse = (BookmarkListResponse) response;
                // The list is emptied first, so a null or empty result leaves an empty grid rather
                // than the old rows.
                favourites.clear();
                if (listResponse.result != null && listResponse.result.size() > 0) {
                    favourites.addAll(listResponse.result);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message, int code) {
                // On failure the list keeps its previous contents.
                dismissProgress();
            }

            @Override
            public void onStart() {
                showProgress();

            }
        });
    }

    private void deleteSelected(List<Pair<String, String>> selected) {
        // All selected pairs go in one request, with the member id sent as text.
        ApiClient.deleteBookmarks(this, getUserProfile().mid + "", selected, getLanguage(), new NetworkHelper.ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response, String message) {
                dismissProgress();
                AnalyticsTracker.getInstance(MyFavouriteActivity.this).newEvent().setAction("Click").setCategory("App Content")
                        .setLabel("btn_trash").setDeviceId(getRegionStore().getRegionCode()).setUser(getUserProfile()).setSessionId(getAppState().getDataPlan()).setLanguage(getLanguage())
                        .send();

                // Leaves edit mode and reloads with the spinner's current position, so the sort
                // order is kept; the reload replaces the flagged Bookmark objects with fresh ones.
                setEditMode(false);
                loadFavourites(orderSpinner.getSelectedItemPosition());
            }

            @Override
            public void onError(String message, int code) {
                // On failure edit mode and the selection flags stay as they were, so the user can
                // confirm again.
                dismissProgress();
            }

            @Override
            public void onStart() {
                showProgress();
            }
        });
    }

    /**
     * Edit mode hides the remove button, spinner and order layout and shows confirm and cancel;
     * browse mode does the reverse. INVISIBLE keeps their layout space, so the header does not
     * shift.
     */
    private void setEditMode(boolean isEdit) {
        if (isEdit) {
            removeButton.setVisibility(View.INVISIBLE);
            orderSpinner.setVisibility(View.INVISIBLE);
            removeConfirmButton.setVisibility(View.VISIBLE);
            removeCancelButton.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.INVISIBLE);
        } else {
            removeButton.setVisibility(View.VISIBLE);
            orderSpinner.setVisibility(View.VISIBLE);
            removeConfirmButton.setVisibility(View.INVISIBLE);
            removeCancelButton.setVisibility(View.INVISIBLE);
            orderLayout.setVisibility(View.VISIBLE);
        }
        editMode = isEdit;
        // Redraws every visible row so its delete overlay matches the new mode.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {

        // Logs the screen view on each resume, before the superclass runs.
        AnalyticsTracker.getInstance(this).newScreen(this).setScreenName("Favorite").send();

        super.onResume();
        // Reloading on every resume refreshes the grid after returning from a detail screen.
        loadFavourites(orderSpinner.getSelectedItemPosition());
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads the activity's editMode flag and the shared favourites list, so every row reflects the
     * current mode and selection.
     */
    public class FavouriteAdapter extends BaseAdapter {

        List<Bookmark> items;
        LayoutInflater inflater;

        public FavouriteAdapter(List<Bookmark> items) {
            this.items = items;
            inflater = LayoutInflater.from(MyFavouriteActivity.this);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are bound by position through items.get, so neither getItem nor getItemId is
            // used here.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled views keep their previous state, so visibility, alpha and the click
            // listener below are always set anew for the row's bookmark.
            if (view == null) {
                view = inflater.inflate(R.layout.favourite_list_item, null);
            }
            final RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.favourite_item);
            ImageView imageView = (ImageView) view.findViewById(R.id.favourite_item_image);
            TextView textView = (TextView) view.findViewById(R.id.favourite_item_text);
            RelativeLayout deleteLayout = (RelativeLayout) view.findViewById(R.id.favourite_item_delete_layout);

            // Declared final so the click listener captures this row's bookmark and not whichever
            // bookmark the recycled view showed before.
            final Bookmark bookmark = items.get(i);

            NetworkHelper.loadImageWithPlaceholder(MyFavouriteActivity.this, bookmark.image, imageView, R.drawable.placeholder_isim_medium);
            textView.setText(bookmark.title);

            if (editMode) {
                deleteLayout.setVisibility(View.VISIBLE);
            } else {
                deleteLayout.setVisibility(View.INVISIBLE);
            }

            // Selected rows are drawn at half opacity to mark them for deletion.
            if (bookmark.isSelectedForDeletion) {
                itemLayout.setAlpha(0.5f);
            } else {
                itemLayout.setAlpha(1f);
            }

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In edit mode a tap only toggles the selection and redraws; it never opens a
                    // detail screen.
                    if (editMode) {
                        bookmark.isSelectedForDeletion = !bookmark.isSelectedForDeletion;
                        notifyDataSetChanged();
                    } else {
                        // Type "M" opens a branch detail screen with oid as branchId and catId as
                        // text, type "B" opens a blog post, and any other type does nothing.
                        if (bookmark.bookmarkType.equals("M")) {

                            Intent intent = new Intent(MyFavouriteActivity.this, BranchDetailActivity.class);
                            intent.putExtra("branchId", bookmark.oid);
                            intent.putExtra("title", bookmark.title);
                            intent.putExtra("catID", bookmark.catId + "");
                            startActivity(intent);
                        } else if (bookmark.bookmarkType.equals("B")) {


                            Intent intent = new Intent(MyFavouriteActivity.this, BlogDetailActivity.class);
                            intent.putExtra("blogPostId", bookmark.oid);
                            startActivity(intent);
                        }
                    }
                }
            });
            return view;
        }
    }
}
