/*
 * Holds version data as public mutable strings with no logic: a version value, plus title,
 * message, app store, download and Google Play values repeated for each en, zh and ch suffix.
 */
package com.talvaro.model.sendtoserver;

/**
 * Version model
 */
public class Version {
    public String version;
    public String update_title_en;
    public String update_title_zh;
    public String update_title_ch;
    public String update_msg_en;
    public String update_msg_zh;
    public String update_msg_ch;
    public String appstore_en;
    public String appstore_zh;
    public String appstore_ch;
    public String download_en;
    public String download_zh;
    public String download_ch;
    public String google_play_en;
    public String google_play_zh;
    public String google_play_ch;

    public String telephone_list_version;
}
