package com.talvaro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvaro.api.model.AppConfig;
import com.talvaro.api.model.InboxMessage;
import com.talvaro.api.model.VirtualCharacter;
import com.talvaro.api.model.Zone;
import com.talvaro.api.response.AdvertisementResponse;
import com.talvaro.api.response.DataPlanResponse;
import com.talvaro.api.response.PrimaryImageListResponse;
import com.talvaro.api.response.ProfileResponse;
import com.talvaro.api.response.ZoneListResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The app's stored state, in default shared preferences; objects are stored as Gson JSON and read
 * back on every call. The screens reach several values under more than one name; each group below
 * is one stored value. Strings read as "" and objects as null until set.
 */
public class AppPreferences {
    private static AppPreferences instance;
    // Not stored: false again in a new process, which tells the screens to restart from the splash.
    private static boolean loggedIn = false;

    private Context context;
    private Gson gson = new Gson();

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    private AppPreferences(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getServerDomain() {
        return getString("TalvaRo_server_domain");
    }

    public void setServerDomain(String domain) {
        putString("TalvaRo_server_domain", domain);
    }

    public String getAccessToken() {
        return getString("TalvaRo_access_token");
    }

    public void setAccessToken(String accessToken) {
        putString("TalvaRo_access_token", accessToken);
    }

    public String getAppVersion() {
        return getString("TalvaRo_app_version");
    }

    public void setAppVersion(String appVersion) {
        putString("TalvaRo_app_version", appVersion);
    }

    // Set by SplashActivity; see loggedIn.
    public void setLoggedIn() {
        loggedIn = true;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    // Remote config (general info).
    public AppConfig getRemoteConfig() {
        return getObject("TalvaRo_remote_config", AppConfig.class);
    }

    public void setRemoteConfig(AppConfig config) {
        putObject("TalvaRo_remote_config", config);
    }

    // Member profile.
    public void setProfile(ProfileResponse profile) {
        putObject("TalvaRo_profile", profile);
    }

    public void setConfigResponse(ProfileResponse profile) {
        setProfile(profile);
    }

    // Data plan.
    public DataPlanResponse getDataPlan() {
        return getObject("TalvaRo_data_plan", DataPlanResponse.class);
    }

    public void setDataPlan(DataPlanResponse dataPlan) {
        putObject("TalvaRo_data_plan", dataPlan);
    }

    // SIM list.
    public PrimaryImageListResponse getSimCardList() {
        return getObject("TalvaRo_sim_list", PrimaryImageListResponse.class);
    }

    public void setPrimaryImageList(PrimaryImageListResponse simList) {
        putObject("TalvaRo_sim_list", simList);
    }

    // Net zones, and lookups by zone code (Zone.nzCode).
    public ZoneListResponse getZoneResponse() {
        return getObject("TalvaRo_zones", ZoneListResponse.class);
    }

    public void setZoneResponse(ZoneListResponse zones) {
        putObject("TalvaRo_zones", zones);
    }

    public void setZoneList(ZoneListResponse zones) {
        setZoneResponse(zones);
    }

    private Zone findZone(String code) {
        ZoneListResponse zones = getZoneResponse();
        if (zones != null && zones.result != null) {
            for (Zone zone : zones.result) {
                if (zone.nzCode != null && zone.nzCode.equals(code)) {
                    return zone;
                }
            }
        }
        return null;
    }

    // The zone's name, "" for an unknown code.
    public String getZoneName(String code) {
        Zone zone = findZone(code);
        return zone == null || zone.zoneName == null ? "" : zone.zoneName;
    }

    // The zone's code, "" for an unknown code.
    public String getZoneCode(String code) {
        Zone zone = findZone(code);
        return zone == null || zone.nzCode == null ? "" : zone.nzCode;
    }

    // The zone's id (nzid), 0 (Zone's unset id) for an unknown code.
    public int getRegionId(String code) {
        Zone zone = findZone(code);
        return zone == null ? 0 : zone.nzid;
    }

    public int getSimNumber(String code) {
        return getRegionId(code);
    }

    // Data usage advertisement cache.
    public AdvertisementResponse getAdvertisementResponse() {
        return getObject("TalvaRo_dtu_advertisement", AdvertisementResponse.class);
    }

    public void setAdvertisementResponse(AdvertisementResponse advertisements) {
        putObject("TalvaRo_dtu_advertisement", advertisements);
    }

    public List<VirtualCharacter> getVirtualCharacters() {
        return getObject("TalvaRo_virtual_characters", new TypeToken<ArrayList<VirtualCharacter>>() {}.getType());
    }

    public void setVirtualCharacters(List<VirtualCharacter> characters) {
        putObject("TalvaRo_virtual_characters", characters);
    }

    // Empty until set.
    public Collection<InboxMessage> getInboxMessages() {
        ArrayList<InboxMessage> messages = getObject("TalvaRo_inbox_messages", new TypeToken<ArrayList<InboxMessage>>() {}.getType());
        return messages != null ? messages : new ArrayList<InboxMessage>();
    }

    public void setInboxMessages(ArrayList<InboxMessage> messages) {
        putObject("TalvaRo_inbox_messages", messages);
    }

    public void setCurrentPage(String page) {
        putString("TalvaRo_current_page", page);
    }

    public void setCurrentSection(String section) {
        putString("TalvaRo_current_section", section);
    }

    public void setPendingAction(String action) {
        putString("TalvaRo_pending_action", action);
    }

    // Verification type sent as verTypeCode: "L" (login), "R" (registration), "F" (forgot password).
    public String getFlowType() {
        return getString("TalvaRo_verification_type");
    }

    public void setFlowType(String type) {
        putString("TalvaRo_verification_type", type);
    }

    // Social account id kept for binding after registration.
    public void setSocialId(String socialId) {
        putString("TalvaRo_social_uid", socialId);
    }

    public String getSocialToken() {
        return getString("TalvaRo_social_uid");
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private String getString(String key) {
        return getPreferences().getString(key, "");
    }

    // null removes the value.
    private void putString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    private <T> T getObject(String key, Type type) {
        return gson.fromJson(getPreferences().getString(key, null), type);
    }

    private void putObject(String key, Object value) {
        putString(key, value == null ? null : gson.toJson(value));
    }
}
