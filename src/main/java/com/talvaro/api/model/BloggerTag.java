/*
 * Serializable pair of an int id and a name, listed inside VirtualCharacter.
 */
package com.talvaro.api.model;

import java.io.Serializable;

/**
 * <b>Filename:</b> BloggerTag.java<br />
 *
 */
public class BloggerTag implements Serializable {

	public int tagMasterID;

	public String name;
}
