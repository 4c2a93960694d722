/*
 * Holds a file path and a message text as plain mutable fields; both stay null until their setters
 * run.
 */
package com.synovel.vivaconvert;

public class VidPlaySt {
	private String filename;
	private String messageText;

	public String getFilename() {
		return filename;
	}

	public String getMessageText() {
		return messageText;
	}

	public void setFilename(String value) {
		filename = value;
	}

	public void setMessageText(String value) {
		messageText = value;
	}
}
