/*
 * One row of the system settings list: title, hint text, checked state, checkbox visibility and an
 * id. Each field has a getter and setter with no checks, and starts at the Java default (null,
 * false or 0).
 */
package com.renrivik.administrator.message.bean;

/**
 * 系统设置列表的一项
 */
public class SystemSettingBean {
	private String title;
	private String title_hint;
	private boolean isChecked;
	private int cb_visible;
	private String id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle_hint() {
		return title_hint;
	}

	public void setTitle_hint(String title_hint) {
		this.title_hint = title_hint;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getCb_visible() {
		return cb_visible;
	}

	public void setCb_visible(int cb_visible) {
		this.cb_visible = cb_visible;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
