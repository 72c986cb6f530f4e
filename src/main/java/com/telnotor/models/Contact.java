/*
 * A plain holder for a person or a group, filled by the database helpers and read by the chat
 * lists.
 */
package com.telnotor.models;

/**
 * A person or a group as the contact lists, the open chats and the group tables keep it.
 */
public class Contact {
	/**
	 * isgroup is a string flag: the helpers set "1" for a group and "0" for a person. For a group
	 * they also copy groupid into regid. lastmessage is the text shown under a chat.
	 */
	String name, phoneNumber, regid, lastmessage, isgroup, groupid;
	/**
	 * Both ints default to 0. DatabaseHandler sets isregistered to 1 on its rows, while
	 * DatabaseHandlerUnregistered leaves it at 0.
	 */
	int unread, isregistered;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public String getRegid() { return regid; }
	public void setRegid(String regid) { this.regid = regid; }
	public String getLastmessage() { return lastmessage; }
	public void setLastmessage(String lastmessage) { this.lastmessage = lastmessage; }
	public int getUnread() { return unread; }
	public void setUnread(int unread) { this.unread = unread; }
	public String getIsgroup() { return isgroup; }
	public void setIsgroup(String isgroup) { this.isgroup = isgroup; }
	public String getGroupid() { return groupid; }
	public void setGroupid(String groupid) { this.groupid = groupid; }
	public int getIsregistered() { return isregistered; }
	public void setIsregistered(int isregistered) { this.isregistered = isregistered; }
}
