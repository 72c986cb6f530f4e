package com.telnotor.models;

/**
 * One chat message. "to" is the thread (the other side's regid or the group id), url holds the
 * text, the file name or "longitude,latitude", and deliverystatus runs 0 failed, 1 unsent,
 * 2 receipt from server, 3 receipt from target, 4 read.
 */
public class chatmessage {
	String from, to, date, url, isDirty, fromnumber, deliveryid, chatid;
	int type, deliverystatus;

	public String getFrom() { return from; }
	public void setFrom(String from) { this.from = from; }
	public String getTo() { return to; }
	public void setTo(String to) { this.to = to; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getIsDirty() { return isDirty; }
	public void setIsDirty(String isDirty) { this.isDirty = isDirty; }
	public String getFromnumber() { return fromnumber; }
	public void setFromnumber(String fromnumber) { this.fromnumber = fromnumber; }
	public String getDeliveryid() { return deliveryid; }
	public void setDeliveryid(String deliveryid) { this.deliveryid = deliveryid; }
	public int getDeliverystatus() { return deliverystatus; }
	public void setDeliverystatus(int deliverystatus) { this.deliverystatus = deliverystatus; }
	public String getChatid() { return chatid; }
	public void setChatid(String chatid) { this.chatid = chatid; }
}
