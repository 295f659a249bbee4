/*
 * Serializable data holder for one inbox message, listed page by page by InboxResponse.
 */
package com.talvaro.api.model;

import java.io.Serializable;

/**
 * <b>Filename:</b> InboxMessage.java<br />
 *
 */
public class InboxMessage implements Serializable {

	/**
	 * Constructs a new InboxMessage.java.
	 */
	public InboxMessage() {
	}

	/** Properties */
	public String messageId;

	public String messageType;

	public String inboxTitle;

	public String inboxContent;

	public String publishTime;

	/**
	 * A primitive flag, so an unset value reads as false.
	 */
	public boolean isRead;
}
