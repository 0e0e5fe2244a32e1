/*
 * Plain data holder for one system message. It is Serializable so it can travel in a Bundle.
 * msgType starts as true, which ChatMsgViewAdapter shows aligned left. The setters store values as
 * given, with no checks.
 */
package com.renrivik.administrator.message.bean;

import java.io.Serializable;

/**
 * 一条系统消息，随 Bundle 传递
 */
public class ChatMsgEntity implements Serializable {
	private int id;
	private String name;
	private String text;
	private String date;
	//true 为左（系统消息），false 为右
	private boolean msgType = true;
	/**
	 * A numeric time kept apart from date, which is the string shown in the row.
	 */
	private long addTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
}
