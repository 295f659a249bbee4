/*
 * Holds six public fields about an app update, set by the constructor; the two versions stay plain
 * strings and nothing here compares them.
 */
package com.talvaro.model.receivefromserver;

public class AppUpdate {
	public boolean sync;
	public String method;
	public String using_version;
	public String new_version;
	public String message;
	public String link;
	
	public AppUpdate (boolean sync, String method, String using_version, String new_version, String message, String link) {
		this.sync = sync;
		this.method = method;
		this.using_version = using_version;
		this.new_version = new_version;
		this.message = message;
		this.link = link;
	}
}
