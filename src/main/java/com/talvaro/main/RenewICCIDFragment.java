/*
 * Shows the SIM card's ICCID and expiry date and lets the user bind a new ICCID, either typed and
 * sent to the server or scanned with a capture activity. Every path writes
 * TalvaRoApplication.simCardData and then re-renders the same two text views from it. When the
 * hosting HomePageActivity has fromRegistration set, the action bar's circular bar is swapped for
 * a skip button; skipping, a successful scan and onDestroy all clear that flag. View setup relies
 * on getView(), so it runs from onActivityCreated, after onCreateView has inflated the layout.
 */
package com.talvaro.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaro.R;
import com.talvaro.helper.GlobalSettings;
import com.talvaro.helper.TalvaRoApplication;
import com.talvaro.helper.InternalMemory;
import com.talvaro.helper.NetworkConnect;
import com.talvaro.model.receivefromserver.ICCIDData;
import com.talvaro.objInterface.ConnectionResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewICCIDFragment extends Fragment {

    public String expiryDate = "";
    /**
     * Request code passed to startActivityForResult for the scanner and matched again in
     * onActivityResult.
     */
    public final int SCAN_RESULT = 3045;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setView calls getView(), which is non-null only after onCreateView has returned, so it
        // cannot move earlier in the lifecycle.
        setView();

        ((HomePageActivity)getActivity()).setActionBarSkin(false,1);

    }
    @Override
    public void onDestroy() {

        // Undoes the registration-mode action bar from setView by showing the circular bar and
        // hiding the skip button, and also clears fromRegistration.
        getActivity().getActionBar().getCustomView().findViewById(R.id
                .circularBarLty).setVisibility(View.VISIBLE);
        ((HomePageActivity)getActivity()).fromRegistration = false;
        ((TextView)getActivity().getActionBar().getCustomView().findViewById(R.id
                .skipButton)).setVisibility(View.GONE);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        return View.inflate(getActivity(), R.layout.renew_iccid_activity, null);
    }

    public void setView(){
        // Registration mode hides the circular bar and shows a skip button that restores the bar,
        // leaves registration mode and switches the activity to page 0.
        if(((HomePageActivity)getActivity()).fromRegistration == true) {

            ((TextView)getActivity().getActionBar().getCustomView().findViewById(R.id
                    .skipButton)).setVisibility(View.VISIBLE);
            getActivity().getActionBar().getCustomView().findViewById(R.id.circularBarLty).setVisibility(View
                    .GONE);

            ((TextView)getActivity().getActionBar().getCustomView().findViewById(R.id
                    .skipButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TextView)getActivity().getActionBar().getCustomView().findViewById
                            (R.id.skipButton)).setVisibility(View.GONE);
                    getActivity().getActionBar().getCustomView().findViewById(R.id.circularBarLty).setVisibility(View
                            .VISIBLE);


                    ((HomePageActivity)getActivity()).fromRegistration = false;
                    ((HomePageActivity)getActivity()).setPage(0);
                }
            });
        }
        // The expiry text keeps only the part before the first "T", so a timestamp shows just its
        // date portion; a value without "T" is shown whole.
        if(TalvaRoApplication.simCardData != null && !TalvaRoApplication.simCardData.iccid.equals(""))
        {
            ((TextView)getView().findViewById(R.id.iccidNumber)).setText(TalvaRoApplication.simCardData.iccid);
            String[] expiryDateToken = TalvaRoApplication.simCardData.expiryDate.split("T");
            ((TextView)getView().findViewById(R.id.isimExpiryDate)).setText(getString(R.string.iSimExpiryDate) + ": " +
                    expiryDateToken[0]);
        }
        else
        {
            ((TextView)getView().findViewById(R.id.iccidNumber)).setText("N/A");
            ((TextView)getView().findViewById(R.id.isimExpiryDate)).setText(getString(R.string.iSimExpiryDate) + ": " +
                    "N/A");
        }

        ((Button)getView().findViewById(R.id.scanBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                openCameraIntent.putExtra("format", 0);
                // The scanned result comes back through onActivityResult under SCAN_RESULT.
                startActivityForResult(openCameraIntent, SCAN_RESULT);
            }
        });
        ((Button)getView().findViewById(R.id.confirmBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renewAction(view);
            }
        });

        if (getActivity().getWindow() != null)
        {
            // Keeps the soft keyboard closed when the page opens, even though it has a text input.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

    }

    public void renewAction(final View view)
    {
        // An empty or null input returns silently, with no request and no message.
        if ((((EditText)getView().findViewById(R.id.iccidInput)).getText() != null) && !((EditText)getView().findViewById(R.id
                .iccidInput)).getText().toString().equals("")) {
            final ProgressDialog pd;
            // The progress dialog stays up until one of the two callbacks below dismisses it.
            pd = ProgressDialog.show(getActivity(), getString(R.string.loading), getString(R.string.loading));
            // do network
            RequestParams rp = new RequestParams();
            rp.put("iccid", ((EditText)getView().findViewById(R.id.iccidInput)).getText().toString());
            rp.put("userId",TalvaRoApplication.user.userId);

            // On success the handler receives the response already parsed into an ICCIDData, which
            // it casts.
            NetworkConnect.postWithEncryption(rp, "/client/bundleIccid", new ConnectionResponseHandler() {
                @Override
                public void onSuccess(final Object obj) {
                    if(pd!=null) pd.dismiss();
                    final ICCIDData iccid = (ICCIDData)obj;
                    Intent returnIntent = new Intent();
                    returnIntent .putExtra("ICCID", iccid.iccid);

                    // The global SIM data is updated before the view check, so the new ICCID
                    // persists even if the fragment's view was destroyed while the request was in
                    // flight.
                    TalvaRoApplication.simCardData = iccid;
                    // Stops the UI updates below from failing when the response arrives after the
                    // view is gone.
                    if (getView() == null) return;
                    ((TextView)getView().findViewById(R.id.iccidNumber)).setText(iccid.iccid);
                    String[] expiryDateToken = iccid.expiryDate.split("T");
                    ((TextView)getView().findViewById(R.id.isimExpiryDate)).setText(getString(R.string.iSimExpiryDate) + ": " +
                            expiryDateToken[0]);
                }
                @Override
                public void onFailure(String errorType, String msg) {
                    if(pd!=null) pd.dismiss();
                    // The server's message text is shown directly to the user.
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }, "");
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code are left to the superclass call above.
        if (requestCode == SCAN_RESULT)
        {
            switch (resultCode)
            {
                case Activity.RESULT_OK:

                    // The returned extra is only logged; the displayed data is read from
                    // InternalMemory under GlobalSettings.iccidTag.
                    String result = data.getStringExtra("ICCID");
                    if (GlobalSettings.debugMsg)
                        Log.e("", "result = " + result);

                    try {
                        // On a JSONException only the stack trace is printed, so the page, the
                        // global data and the registration flag all stay unchanged.
                        JSONObject obj = new JSONObject(InternalMemory.getStringData(GlobalSettings.iccidTag));
                        final ICCIDData iccid = NetworkConnect.parseICCIDData(obj);
                        TalvaRoApplication.simCardData = iccid;
                        ((TextView)getView().findViewById(R.id.iccidNumber)).setText(iccid.iccid);
                        String[] expiryDateToken = iccid.expiryDate.split("T");
                        ((TextView)getView().findViewById(R.id.isimExpiryDate)).setText(getString(R.string.iSimExpiryDate) + ": " +
                                expiryDateToken[0]);

                        // After a successful scan the page shows a toast, leaves registration mode
                        // and moves the activity to page 0.
                        Toast.makeText(getActivity(), getActivity().getString(R.string.scanSuccessToast), Toast.LENGTH_SHORT).show();
                        ((HomePageActivity)getActivity()).fromRegistration = false ;
                        ((HomePageActivity)getActivity()).setPage(0);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                // A cancelled scan or any other result code does nothing.
                default:
                    break;
            }

        }
    }
}
