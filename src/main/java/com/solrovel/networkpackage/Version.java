/*
 * Public string fields with no behavior: update title, update message, appstore, google_play and
 * download entries, each in en, ch and zh variants, plus a telephone list version, an event id and
 * a version.
 */
package com.solrovel.networkpackage;

public class Version {
	public String update_title_en;
	public String update_title_ch;
	public String update_title_zh;

	public String update_msg_en;
	public String update_msg_ch;
	public String update_msg_zh;

	public String appstore_en;
	public String appstore_ch;
	public String appstore_zh;

	public String google_play_en;
	public String google_play_ch;
	public String google_play_zh;

	public String download_en;
	public String download_ch;
	public String download_zh;

	public String telephone_list_version;
	public String christmax_event_id;
	public String version;
}
