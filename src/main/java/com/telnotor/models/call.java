/*
 * A plain holder for one call record; CallHistory joins its name, number, date and time into one
 * row.
 */
package com.telnotor.models;

/**
 * One call in the history that Calldb keeps.
 */
public class call {
	int id, type;
	/**
	 * date and timestamp are separate strings that CallHistory prints one after the other.
	 */
	String name, phonenumner, date, timestamp;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPhonenumner() { return phonenumner; }
	public void setPhonenumner(String phonenumner) { this.phonenumner = phonenumner; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
}
