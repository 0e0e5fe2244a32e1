/*
 * Holds app-wide static settings and shared mutable state: server addresses, the logged-in user,
 * the newest message time, the polling interval and the flag that keeps message polling running.
 */
package com.renrivik.administrator.constant;

import com.renrivik.administrator.message.bean.UserBean;

public class Constant {
	public static final boolean DEBUGThread = false;

	public static final String WELCOME_MSG = "欢迎你访问示例家居手机客户端，如您有任何技术需求，请联系我们，谢谢！\n邮箱：support@company.example";
	public static String SERVER_IP = "203.0.113.10";
	/**
	 * Built once when the class loads, so a later change to SERVER_IP does not update it.
	 */
	public static String RTSP_ADDRES = "rtsp://" + SERVER_IP + "/test.mp4";
	public static String SERVER_TEST_NAME = "示例家居";

	public static UserBean LOGIN_USER = new UserBean();
	/**
	 * Add time of the newest stored message; 0 means fetch everything.
	 */
	public static long UPDATE_TIME=0;
    public static final long UPDATE_DATA_TIME = 5000;
	public static boolean RECV_MSG = true;

	public static String systemversion = "v2.0";  //系统版本
	public static String companyname = "示例企业";   //公司名称
}
