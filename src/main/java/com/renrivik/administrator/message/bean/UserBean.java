/*
 * The logged-in account. Only id and phone can be read back; password, email, add time, edit time
 * and count have setters alone. After login AccountTest reads the phone and id of
 * Constant.LOGIN_USER and expects the id to be above zero.
 */
package com.renrivik.administrator.message.bean;

/**
 * 登录用户，由 RemoteDB.login 填写
 */
public class UserBean {
	private int id;
	private String phone;
	private String password;
	private String email;
	private long addtime;
	private long edittime;
	private int count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public void setEdittime(long edittime) {
		this.edittime = edittime;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
