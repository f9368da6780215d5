package com.ralneza.carwashconnector.xml;

/**
 * An active bonus on a code, as read from a verifyCode reply.
 */
public class Bonus {

	/**
	 * -1 marks an id that was not read; the strings start empty rather than null.
	 */
	int id = -1;
	String description = "";
	String userMessage = "";

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUserMessage() {
		return userMessage;
	}
	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}
}
