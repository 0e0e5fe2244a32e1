/*
 * Serializable device record that activities pass through Intent extras, such as the "DEVICE"
 * extra read by AddTimeSingle.
 */
package com.renrivik.administrator.chomeyun;

import java.io.Serializable;

public class Device implements Serializable {
	public int    online;
	public String serialnumber;
	//byname表示子设备的名字
	public String byname;
	public String username;
	public String password;
	public int check;//检测是否是自己添加的标识符
	
	Device(String id,String byname,String name,String pass,int bo,int newcheck){
		this.serialnumber = id;
		this.byname = byname;
		this.username = name;
		this.password=pass;
		this.online = bo;
		this.check =newcheck;
	}
	//重写基类Object中的equals方法
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Device)
		{
			Device t = (Device)obj;
			// Devices with the same serial are equal even if their name, credentials or online
			// state differ.
			return serialnumber.equals(t.serialnumber);// 这里只要id相同我们就认为是相同的
		}
		// For any object that is not a Device, this falls back to identity comparison, which gives
		// false.
		return super.equals(obj);
	}
}
