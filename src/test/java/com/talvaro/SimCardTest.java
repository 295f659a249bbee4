package com.talvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.talvaro.main.InternalBrowserActivity;
import com.talvaro.main.home.MainActivity;
import com.talvaro.main.simcard.DataUsageActivity;
import com.talvaro.main.simcard.RenewICCIDActivity;
import com.talvaro.main.simcard.ScannerActivity;
import com.talvaro.main.simcard.SimcardInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SimCardTest extends AppTest {

    private static final String HK_CARD = "8985201000000000011", MO_CARD = "8985302000000000022", HK_CARD_2 = "8985201000000000033";

    private static String toast() {
        return MemberAreaTest.toast();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean sponsorShown(String name) {
        synchronized (Tracker.SENT_HITS) {
            for (Map<String, String> hit : Tracker.SENT_HITS) {
                if (hit.containsValue("datausage_exclusive") && hit.containsValue(name)) return true;
            }
        }
        return false;
    }

    private List<String> sids(SimcardInfoActivity screen, int listId) {
        ListView list = screen.findViewById(listId);
        String[] out = new String[list.getAdapter().getCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.simcard_info_listview_sid)).getText().toString();
        }
        return Arrays.asList(out);
    }

    /** Types the ICCID on the connect screen, checks it and confirms the binding. */
    private void connect(RenewICCIDActivity renew, String iccid) {
        ((EditText) renew.findViewById(R.id.renewiccid_input)).setText(iccid);
        renew.findViewById(R.id.renewiccid_input_confirm).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        confirm();
        waitUntil(renew::isFinishing);
    }

    @Test
    public void dataUsageShownPerZoneWithSponsorAdsAndLinks() {
        MainActivity main = memberHome("demo@example.com", "demo123");
        main.findViewById(R.id.main_toolbar_data).performClick();
        DataUsageActivity usage = next(main, DataUsageActivity.class);
        TextView data = usage.findViewById(R.id.datausage_item_usageDataValue);
        // The sponsor shows for three seconds each time a zone loads; the screen reports each showing.
        waitUntil(() -> data.getVisibility() == View.VISIBLE && sponsorShown("Data sponsored by Bay Street Coffee"));
        waitUntil(() -> usage.findViewById(R.id.datausage_current_isim_layout).getVisibility() == View.VISIBLE);
        System.out.println("Data usage: " + visibleTexts(usage));
        assertEquals("3.0GB", data.getText().toString());
        assertTrue(visibleTexts(usage).contains(HK_CARD));
        assertEquals(View.VISIBLE, usage.findViewById(R.id.datausage_bottom_adbanner).getVisibility());

        // Another zone: the same card covers Macau, with Macau's sponsor.
        usage.findViewById(R.id.datausage_change_location).performClick();
        Dialog zones = ShadowDialog.getLatestDialog();
        ListView zoneList = zones.findViewById(R.id.datausage_location_dialog_list);
        zoneList.getAdapter().getView(1, null, zoneList).performClick();
        waitUntil(() -> sponsorShown("Data sponsored by the egg tart bakery"));
        assertEquals("Macau", ((TextView) usage.findViewById(R.id.datausage_currentlocation)).getText().toString());

        // No card covers Mainland China: no plan, so subscribing is offered.
        usage.findViewById(R.id.datausage_change_location).performClick();
        zoneList = ShadowDialog.getLatestDialog().findViewById(R.id.datausage_location_dialog_list);
        zoneList.getAdapter().getView(2, null, zoneList).performClick();
        waitUntil(() -> usage.findViewById(R.id.datausage_subscribe_plan_layout).getVisibility() == View.VISIBLE);
        assertEquals("Mainland China", ((TextView) usage.findViewById(R.id.datausage_currentlocation)).getText().toString());
        assertEquals(View.GONE, usage.findViewById(R.id.datausage_expirydate_layout).getVisibility());

        usage.findViewById(R.id.datausage_subscribe_plan_layout).performClick();
        assertEquals(InternalBrowserActivity.class.getName(), waitForStart(usage).getComponent().getClassName());
        usage.findViewById(R.id.datausage_renew_layout).performClick();
        next(usage, SimcardInfoActivity.class);
        usage.findViewById(R.id.datausage_bottom_adbanner).performClick();
        next(usage, RenewICCIDActivity.class);
    }

    @Test
    public void simCardsListedSwitchedAndAdded() {
        SimcardInfoActivity cards = openSimCards();
        assertEquals(Arrays.asList(HK_CARD), sids(cards, R.id.simcard_info_valid_card_list));

        // Add a Macau card, then a second Hong Kong card that replaces the first.
        cards.findViewById(R.id.simcard_info_simcard_connect).performClick();
        connect(next(cards, RenewICCIDActivity.class), MO_CARD);
        cards.findViewById(R.id.simcard_info_simcard_connect).performClick();
        connect(next(cards, RenewICCIDActivity.class), HK_CARD_2);
        cards.onResume();
        waitUntil(() -> sids(cards, R.id.simcard_info_valid_card_list).size() == 2);
        assertEquals(Arrays.asList(HK_CARD_2, MO_CARD), sids(cards, R.id.simcard_info_valid_card_list));

        cards.findViewById(R.id.simcard_info_expired_card_layout).performClick();
        waitUntil(() -> ((ListView) cards.findViewById(R.id.simcard_info_expired_card_list)).getAdapter() != null);
        assertEquals(Arrays.asList(HK_CARD), sids(cards, R.id.simcard_info_expired_card_list));

        // Switch the primary card to the Macau one.
        cards.findViewById(R.id.simcard_info_valid_card_layout).performClick();
        ListView valid = cards.findViewById(R.id.simcard_info_valid_card_list);
        ((Switch) valid.getAdapter().getView(1, null, valid).findViewById(R.id.simcard_info_listview_switch)).performClick();
        waitUntil(() -> sids(cards, R.id.simcard_info_valid_card_list).get(0).equals(MO_CARD));
        assertEquals(cards.getString(R.string.renew_switch_success), toast());
        assertTrue(((Switch) valid.getAdapter().getView(0, null, valid).findViewById(R.id.simcard_info_listview_switch)).isChecked());
    }

    @Test
    public void simCardConnectedByTypingOrScanningAndSkippedFromRegistration() {
        SimcardInfoActivity cards = openSimCards();
        cards.findViewById(R.id.simcard_info_simcard_connect).performClick();
        RenewICCIDActivity renew = next(cards, RenewICCIDActivity.class);
        assertTrue(visibleTexts(renew).contains(HK_CARD));

        // An empty field and a wrong ICCID are refused.
        renew.findViewById(R.id.renewiccid_input_confirm).performClick();
        assertEquals(renew.getString(R.string.renew_enter_iccid), toast());
        ((EditText) renew.findViewById(R.id.renewiccid_input)).setText("1234");
        renew.findViewById(R.id.renewiccid_input_confirm).performClick();
        waitUntil(() -> "Please enter the 18 to 20 digit ICCID of the SIM card.".equals(toast()));

        // Prefilled from the phone's SIM card once the phone permission is granted.
        shadowOf(renew.getSystemService(android.telephony.TelephonyManager.class)).setSimSerialNumber(MO_CARD);
        renew.onRequestPermissionsResult(shadowOf(renew).getLastRequestedPermission().requestCode,
                new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(MO_CARD, ((EditText) renew.findViewById(R.id.renewiccid_input)).getText().toString());
        renew.findViewById(R.id.renewiccid_input_confirm).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Scanned: the camera stand-in gives no frames, so the result is handed in as the capture handler does.
        renew.findViewById(R.id.renewiccid_scan).performClick();
        Intent scan = waitForStart(renew);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        SurfaceView preview = scanner.findViewById(R.id.scanner_preview_view);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        Message.obtain(scanner.getDecodeHandler(), R.id.decode_succeeded,
                new Result(HK_CARD_2, null, null, BarcodeFormat.QR_CODE)).sendToTarget();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(HK_CARD_2));
        confirm();
        waitUntil(scanner::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(renew).receiveResult(scan, android.app.Activity.RESULT_OK, null);
        assertTrue(renew.isFinishing());

        // From registration: skip goes home.
        Intent fromRegistration = new Intent(app, RenewICCIDActivity.class).putExtra("fromRegistration", true);
        RenewICCIDActivity afterRegistration = Robolectric.buildActivity(RenewICCIDActivity.class, fromRegistration).setup().get();
        afterRegistration.getActionBar().getCustomView().findViewById(R.id.action_bar_skip).performClick();
        next(afterRegistration, MainActivity.class);
    }

    /** The member's SIM card list, opened from data usage as the member does. */
    private SimcardInfoActivity openSimCards() {
        MainActivity main = memberHome("demo@example.com", "demo123");
        main.findViewById(R.id.main_toolbar_data).performClick();
        DataUsageActivity usage = next(main, DataUsageActivity.class);
        waitUntil(() -> usage.findViewById(R.id.datausage_renew_layout).getVisibility() == View.VISIBLE);
        usage.findViewById(R.id.datausage_renew_layout).performClick();
        SimcardInfoActivity cards = next(usage, SimcardInfoActivity.class);
        waitUntil(() -> ((ListView) cards.findViewById(R.id.simcard_info_valid_card_list)).getAdapter() != null);
        return cards;
    }
}
