/*
 * Shows a full-screen list of zone names taken from the stored zone response and highlights the
 * zone whose code equals the code passed in. Tapping a zone hands its code to a ZoneSelectListener
 * and closes the dialog. The constructor builds the whole view through setupViews, so listener and
 * selectedCode are assigned before it. The close icon logs an analytics event and then dismisses.
 */
package com.talvaro.main.simcard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvaro.R;
import com.talvaro.helper.AnalyticsTracker;
import com.talvaro.helper.LanguageManager;
import com.talvaro.helper.AppPreferences;
import com.talvaro.helper.RegionStore;
import com.talvaro.helper.UserSession;

import java.util.ArrayList;
import java.util.List;

public class ZoneDialog extends Dialog {
    /**
     * Compared with each zone's nzCode to pick the highlighted row. A null or unmatched code
     * highlights no row.
     */
    String selectedCode;
    ZoneSelectListener listener;

    public interface ZoneSelectListener {
        /**
         * Receives the nzCode of the tapped zone.
         */
        void onZoneSelected(String booster);
    }

    public ZoneDialog(Context context,String code, ZoneSelectListener listener) {
        super(context);
        this.listener = listener;
        this.selectedCode = code;
        setupViews();
    }

    public void setupViews() {
        // Must run before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // The background is transparent with no dimming, and the width and height below are forced
        // to MATCH_PARENT, so the inflated layout covers the whole screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setContentView(R.layout.data_usage_location_dialog);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setCancelable(true);
        ListView listView = (ListView) findViewById(R.id.datausage_location_dialog_list);
        ImageView closeIcon = (ImageView) findViewById(R.id.datausage_location_dialog_close);
        listView.setAdapter(new ZoneListAdapter());

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Analytics
                AnalyticsTracker.getInstance(getContext()).newEvent()
                        .setName("Click").setCategory("System").setLabel("btn_close")
                        .setLanguage(LanguageManager.getInstance(getContext()).getLanguage())
                        .setRegion(RegionStore.getInstance(getContext()).getRegionCode())
                        .setUser(UserSession.getInstance(getContext()).getUser())
                        .setBranch(AppPreferences.getInstance(getContext()).getDataPlan())
                        .send();

                dismiss();
            }
        });
    }

    private class ZoneListAdapter extends BaseAdapter {
        List<String> codes;

        /**
         * Copies the nzCode values in the order of the zone response, so position i in codes and
         * result.get(i) describe the same zone. getView relies on this when it reads zoneName. An
         * empty result gives an empty list.
         */
        public ZoneListAdapter() {
            List<String> codes = new ArrayList<>();
            for (int i = 0; i < AppPreferences.getInstance(getContext()).getZoneResponse().result.size(); i++) {
                codes.add(AppPreferences.getInstance(getContext()).getZoneResponse().result.get(i).nzCode);
            }
            this.codes = codes;
        }

        @Override
        public int getCount() {
            return codes.size();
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if(view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.data_usage_location_dialog_item,null);
            // The background is set on every call because recycled views may carry the other
            // state.
            if(codes.get(position).equals(selectedCode)) view.setBackgroundResource(R.drawable.data_usage_region_choosed);
            else view.setBackgroundResource(R.drawable.data_usage_region_choice);

            ((TextView) view.findViewById(R.id.datausage_location_dialog_location)).setText(AppPreferences.getInstance(getContext()).getZoneResponse().result.get(position).zoneName);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is optional, and the dialog closes whether or not one is set.
                    if(listener != null) listener.onZoneSelected(codes.get(position));
                    dismiss();
                }
            });
            return view;
        }
    }


    @Override
    public void onBackPressed() {
        // The back key is ignored; the dialog closes via its close icon or a selection.
    }

}
