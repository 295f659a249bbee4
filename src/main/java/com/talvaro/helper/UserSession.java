package com.talvaro.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.talvaro.api.model.Member;

/**
 * The signed-in member and the state of an unfinished login, registration or password reset, in
 * default shared preferences. Several names reach one stored value; strings read as "" until set.
 */
public class UserSession {
    // Flow status: 40300 none, 40301/40302 registration steps, 40303/40304 password reset steps.
    private static final int STATUS_NONE = 40300;

    private static UserSession instance;

    private Context context;
    private Gson gson = new Gson();
    private Member member;

    public static UserSession getInstance(Context context) {
        if (instance == null) {
            instance = new UserSession(context);
        }
        return instance;
    }

    private UserSession(Context context) {
        this.context = context.getApplicationContext();
        member = gson.fromJson(getPreferences().getString("TalvaRo_member", null), Member.class);
    }

    // Member; null when nobody is signed in.
    public Member getUser() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
        save();
    }

    // Stores the member.
    public void save() {
        putString("TalvaRo_member", member == null ? null : gson.toJson(member));
    }

    public boolean isLoggedIn() {
        return member != null;
    }

    // Flow status.
    public int getStatusCode() {
        return getPreferences().getInt("TalvaRo_flow_status", STATUS_NONE);
    }

    public void setStatus(int status) {
        getPreferences().edit().putInt("TalvaRo_flow_status", status).commit();
    }

    // E-mail of the unfinished flow.
    public String getEmail() {
        return getString("TalvaRo_flow_email");
    }

    public void setEmail(String email) {
        putString("TalvaRo_flow_email", email);
    }

    public void setPendingAccount(String account) {
        putString("TalvaRo_pending_account", account);
    }

    public void setPendingToken(String token) {
        putString("TalvaRo_pending_token", token);
    }

    public void setPendingAction(String action) {
        AppPreferences.getInstance(context).setPendingAction(action);
    }

    // Social login: picture, name and platform ("FB", "WB", "QQ"). The social user id itself is
    // AppPreferences.setSocialId/getSocialToken; the "social id" here is the name that
    // RegisterMemberActivity binds with it (the username slot of ApiClient.bindSocialAccount).
    public String getProfileImageUrl() {
        return getString("TalvaRo_social_picture");
    }

    public void setSocialPicture(String pictureUrl) {
        putString("TalvaRo_social_picture", pictureUrl);
    }

    public String getSocialId() {
        return getString("TalvaRo_social_name");
    }

    public void setSocialName(String name) {
        putString("TalvaRo_social_name", name);
    }

    public String getSocialPlatform() {
        return getString("TalvaRo_social_platform");
    }

    public void setSocialPlatform(String platform) {
        putString("TalvaRo_social_platform", platform);
    }

    // Tutorials: the home one (shown) and the branch list one (seen).
    public boolean isTutorialShown() {
        return getPreferences().getBoolean("TalvaRo_tutorial_shown", false);
    }

    public void setTutorialShown(boolean shown) {
        getPreferences().edit().putBoolean("TalvaRo_tutorial_shown", shown).commit();
    }

    public void setSplashShown(boolean shown) {
        getPreferences().edit().putBoolean("TalvaRo_splash_shown", shown).commit();
    }

    public boolean hasSeenTutorial() {
        return getPreferences().getBoolean("TalvaRo_branch_tutorial_seen", false);
    }

    public void setTutorialSeen(boolean seen) {
        getPreferences().edit().putBoolean("TalvaRo_branch_tutorial_seen", seen).commit();
    }

    // Ends the unfinished flow: status, e-mail and pending values. The member stays signed in.
    public void clear() {
        getPreferences().edit().remove("TalvaRo_flow_status").remove("TalvaRo_flow_email")
                .remove("TalvaRo_pending_account").remove("TalvaRo_pending_token").commit();
    }

    public void reset() { clear(); }
    public void resetRegistration() { clear(); }

    // Signs the member out and clears the flow and the social login.
    public void clearSession() {
        setMember(null);
        clear();
        getPreferences().edit().remove("TalvaRo_social_picture").remove("TalvaRo_social_name")
                .remove("TalvaRo_social_platform").commit();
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
}
