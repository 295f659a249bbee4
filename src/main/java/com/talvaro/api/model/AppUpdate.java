/*
 * Plain data holder for app update details, with public, mutable and unchecked fields.
 */
package com.talvaro.api.model;

/**
 * <b>Filename:</b> AppUpdate.java<br />
 *
 */
public class AppUpdate {

	public boolean sync;

	public String method;

	public String message;

	public String using_version;

	public String new_version;

	public String link;
}
