package com.telnotor.models;

/**
 * A contact offered when members are added to a group; selected follows its check box.
 */
public class groupmember {
	String name, phoneNumber, regid;
	boolean selected;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public String getRegid() { return regid; }
	public void setRegid(String regid) { this.regid = regid; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
