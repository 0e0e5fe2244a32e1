/*
 * Wraps one HTTP endpoint, db.php. Each call builds the action and its arguments as a query
 * string, which connServerForResult then sends as a POST form body. Each public call parses the
 * "ret" field of the JSON reply. Most map "success" to true and anything else to false, including
 * the empty string that any network or parse failure produces. login also copies the returned
 * "user" object into Constant.LOGIN_USER, getServerIp stores a resolved address in
 * Constant.SERVER_IP, and lastMsg turns a "ret" array into ChatMsgEntity objects; all calls block
 * on network I/O.
 */
package com.renrivik.administrator.chomeyun;

import android.util.Log;

import com.renrivik.administrator.constant.Constant;
import com.renrivik.administrator.message.bean.ChatMsgEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程数据库操作类
 * 
 */
public class RemoteDB {

	//服务器地址
	public static final String HTTP_URL = "http://www.vendor.example";

	/**
	 * 登录检测是否有该用户和密码
	 * 
	 */
	public static Boolean login(String username, String password) {

		Boolean login = true;

		String url = HTTP_URL + "/phone/db.php?action=login&username="
				+ encode(username) + "&password=" + encode(password);

		String result = connServerForResult(url);

		String ret = parseJson(result);

		if ("success".equals(ret)) {
			// Only on success is the user object copied into the shared Constant.LOGIN_USER; a
			// failed login leaves it unchanged.
			parseUserJson(result);

		} else {
			login = false;
		}

		return login;
	}

	/**
	 * 将域名返回为IP地址
	 *
	 * @param hostName 域名
	 * @return 域名对应IP地址
	 */
	public static String GetInetAddress(String hostName) {
		// Stays empty if the host cannot be resolved, since the exception is only printed.
		String IPAddress = "";
		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddress.getByName(hostName);
			IPAddress = inetAddress.getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return IPAddress;
	}

	/**
	 * 查询服务器ip地址
	 * 
	 */
	public static Boolean getServerIp() {

		Boolean flag = true;

		String url = HTTP_URL + "/phone/db.php?action=getServerIp";

		String result = connServerForResult(url);

		String ret = parseJson(result);

		if ("success".equals(ret)) {
			// The address comes from a DNS lookup of the fixed host, not from the reply body; only
			// the reply's "ret" flag is used.
			Constant.SERVER_IP = RemoteDB.GetInetAddress("www.vendor.example");

		} else {
			flag = false;
		}

		return flag;
	}

	/**
	 * 查询，时间最后
	 * 
	 */
	public static ArrayList<ChatMsgEntity> lastMsg(long prevtime) {

		String url = HTTP_URL + "/phone/db.php?action=lastMsg&prevtime="
				+ prevtime;

		String result = connServerForResult(url);

		String ret = parseJson(result);
		// Only a literal "no" yields null. A failed request gives "", which is not "no", so
		// parsing runs on an empty string and an empty list is returned.
		if (!"no".equals(ret)) {
		// 有数据
		return parseJsonToChatMsg(result);
		} else {
			// 无数据
			return null;
		}
	}
	/**
	 * 查询，时间最后的消息条数
	 * 
	 */
	public static int lastMsgNum(long prevtime) {

		String url = HTTP_URL + "/phone/db.php?action=lastMsgNum&prevtime="
				+ prevtime;

		String result = connServerForResult(url);

		String ret = parseJson(result);
		//把字符串转为int
        int i = 0;
        // Any non-numeric "ret", including "" after a failed request, leaves the count at 0.
        try {
             i=Integer.parseInt(ret);
        } catch (NumberFormatException e) {
        }
        return i;
	}


	/**
	 * 查询，用户是否有效
	 * 
	 */
	public static Boolean invalidUser(String username) {


		String url = HTTP_URL + "/phone/db.php?action=getUser&username="
				+ encode(username);

		String result = connServerForResult(url);

		String ret = parseJson(result);

		// A "success" answer means the server found the user, so true means the name is taken;
		// RegisterActivity reads it as "exist".
		if (!"success".equals(ret)) {
			return false;
		}

		return true;
	}

	/**
	 * 更新，电话号码
	 * 
	 */
	public static Boolean modifyUser(String phone) {
		String url = HTTP_URL + "/phone/db.php?action=modifyUser&phone="
				+ encode(phone);

		String result = connServerForResult(url);

		String ret = parseJson(result);

		if (!"success".equals(ret)) {
			return false;
		}

		return true;
	}

	/**
	 * 更新，密码
	 * 
	 */
	public static Boolean modifyPwd(String username, String pwd) {
		String url = HTTP_URL + "/phone/db.php?action=modifyPwd&username="
				+ encode(username) + "&pwd=" + encode(pwd);

		String result = connServerForResult(url);

		String ret = parseJson(result);

		if (!"success".equals(ret)) {
			return false;
		}

		return true;
	}

	/**
	 * 发送，反馈信息
	 * 
	 */
	public static Boolean sendFeedback(String msg, String phone) {
		String url = HTTP_URL + "/phone/db.php?action=sendFeedback&msg=" + encode(msg)
				+ "&phone=" + encode(phone);

		String result = connServerForResult(url);

		String ret = parseJson(result);

		if (!"success".equals(ret)) {
			return false;
		}

		return true;
	}

	/**
	 * 添加，用户
	 */
	public static Boolean addUser(String username, String password,
			String email) {


		String url = HTTP_URL + "/phone/db.php?action=addUser&username="
				+ encode(username) + "&password=" + encode(password) + "&email=" + encode(email);

		String result = connServerForResult(url);

		String ret = parseJson(result);

		if (!"success".equals(ret)) {

			return false;
		}

		return true;
	}

	/** URL 编码查询参数 */
	private static String encode(String value) {
		try {
			// String.valueOf turns null into the text "null" instead of throwing. UTF-8 is a
			// charset every Java platform must support, so the unencoded fallback is not taken in
			// practice.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/** * 解析数据 */
	private static String parseJson(String strResult) {
		return parseJson(strResult,"ret");
	}

	/** * 解析数据 */
	private static String parseJson(String strResult,String key) {
		// Returns "" when the text is not a JSON object or lacks the key. getString renders a
		// non-string value, such as the message array for lastMsg, as its JSON text.
		String ret = "";
		try {
			JSONObject jsonObj = new JSONObject(strResult);

			ret = jsonObj.getString(key);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static void parseUserJson(String strResult) {


		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(strResult);

			//用户对象
			JSONObject jsonUser = jsonObject.getJSONObject("user");

			// Each getter throws if its field is missing or has the wrong type. The catch then
			// skips all the setters below, so LOGIN_USER changes only when every field parses.
			int id = jsonUser.getInt("id");
			String phone = jsonUser.getString("phone");
			String password = jsonUser.getString("password");
			String email = jsonUser.getString("email");
			long edittime = jsonUser.getLong("edittime");
			long addtime = jsonUser.getLong("addtime");
			int count = jsonUser.getInt("count");

			Constant.LOGIN_USER.setId(id);
			Constant.LOGIN_USER.setPhone(phone);
			Constant.LOGIN_USER.setPassword(password);
			Constant.LOGIN_USER.setEmail(email);
			Constant.LOGIN_USER.setAddtime(addtime);
			Constant.LOGIN_USER.setEdittime(edittime);
			Constant.LOGIN_USER.setCount(count);

		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	/** * 解析数据 */
	private static ArrayList<ChatMsgEntity> parseJsonToChatMsg(String strResult) {

		ArrayList<ChatMsgEntity> mChats = new ArrayList<ChatMsgEntity>();

		try {
			JSONObject jsonObject = new JSONObject(strResult);

			// A JSONException part way through ends the loop; entries added before it are kept and
			// returned.
			JSONArray jsonArray = jsonObject.getJSONArray("ret");
			if (jsonArray.length() > 0) {

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo = (JSONObject) jsonArray.opt(i);

					int id = jo.getInt("id");
					String name = jo.getString("sysname");
					String msg = jo.getString("msg");
					long date = jo.getLong("addtime");
					//默认左，0 为左；1为右
					Boolean type = jo.getInt("systype") == 0;

					// 数据库时间戳，转换成标准时间
					String recvDate = new SimpleDateFormat("yyyy-MM-dd HH:mm")
							.format(new Date(date));// date是取自数据库中的日期字段

					// 聊天entity
					ChatMsgEntity entity = new ChatMsgEntity();
					// Both the raw addtime, which new Date reads as epoch milliseconds, and its
					// minute-precision text are stored on the entity.
					entity.setId(id);
					entity.setMsgType(type);
					entity.setAddTime(date);
					entity.setDate(recvDate);
					entity.setName(name);
					entity.setText(msg);


					mChats.add(entity);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mChats;
	}

	/** * 连接服务器,POST方式请求数据，参数放在请求体中，不出现在URL里 */
	private static String connServerForResult(String strUrl) {
		String strResult = "";
		try {
			// Splits at the first '?': parts[0] is the endpoint and parts[1] the already-encoded
			// form body. For ".../db.php?action=getUser&username=138..." the body is
			// "action=getUser&username=138...". A URL with no '?' throws inside the try, and the
			// method returns "".
			String[] parts = strUrl.split("\\?", 2);
			URL url = new URL(parts[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase is bounded, at 6 seconds.
			conn.setConnectTimeout(6 * 1000);
			conn.setDoOutput(true);// 如果通过post提交数据，必须设置允许对外输出数据
			conn.setRequestProperty("content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			conn.setRequestMethod("POST");
			OutputStream os = conn.getOutputStream();
			os.write(parts[1].getBytes("UTF-8"));
			os.close();
			// Any status other than 200 leaves the result empty, which every parser above treats
			// as failure.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				byte[] data = readStream(is);
				strResult = new String(data, "UTF-8");
				
				conn.disconnect();

			}else {
				// 进行网络问题识别操作
				Log.d("Vendor","weichenggong");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strResult;
	}

	/**
	 * 读取流中的数据
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		// Copies the stream in 1024-byte chunks until read returns -1, then closes the input
		// stream, so the caller cannot read from it afterwards.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();

		return bout.toByteArray();
	}
}
