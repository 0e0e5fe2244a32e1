/*
 * Wraps DBAdapter for account checks, account inserts and a message log keyed by receive time;
 * every method opens its own adapter and closes it before returning, closing any Cursor first.
 * Message rows are turned into ChatMsgEntity objects that carry both a formatted date and the raw
 * time.
 */
package com.renrivik.administrator.chomeyun;

import android.content.Context;
import android.database.Cursor;

import com.renrivik.administrator.message.bean.ChatMsgEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalDB {
	//数据库封装类
	public Context context;
	/**
	 * Keeps the application context rather than the one given, so an Activity passed in is not
	 * retained beyond its lifetime.
	 */
	public LocalDB(Context context) {
		//初始化
		this.context = context.getApplicationContext();
	}
	public Boolean login(String username, String password) {
		Boolean b;
		DBAdapter db = new DBAdapter(context);
		db.open();
		//验证证号
		Cursor cur = db.selectContacts(username, password);
		// No matching row gives false; otherwise the first row's phone must equal username and its
		// password column must equal DBAdapter.hashPass(username, password), so that column holds
		// hashed values.
		if(cur.getCount() <=0){
			cur.close();
			db.close();
			b = false;
		}else{
			cur.moveToFirst();
			String dbUsername = cur.getString(cur.getColumnIndex("phone"));
			String dbpassword = cur.getString(cur.getColumnIndex("password"));
			cur.close();
			db.close();
			if (dbUsername.equals(username) && dbpassword.equals(DBAdapter.hashPass(username, password))) 
				b = true;
			else b = false;
		}
		return b;
	}
	/**
	 * Returns true when at least one stored contact matches the username, and false when none
	 * does.
	 */
	public Boolean invalidUser(String username) {
		Boolean b;
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor cur = db.selectContacts(username);
		//验证是否存在
		if(cur.getCount() > 0){
			cur.close();
			db.close();
			b = true;
		}else {
			cur.close();
			db.close();
			b = false;
		}
		return b;
	}
	public void addUser(String username, String password, String email) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		//插入用户记录
		db.insertContact(username, password, email);
		db.close();
	}
	public void addMsg(String sysname, String msg, int systype, long recvtime) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		//插入消息记录
		db.insertMsg(sysname, msg, systype, recvtime);
		db.close();
	}
	public void deleteMsg(long recvtime) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		//删除消息记录
		db.removeMsg(recvtime);
		db.close();
	}
	public int getMsgSize() {
		DBAdapter db = new DBAdapter(context);
		db.open();
		//获取消息个数
		Cursor cur = db.getMsgSize();
		cur.moveToNext();
		int c = cur.getInt(0);
		cur.close();
		db.close();
		return c;
	}
	public List<ChatMsgEntity> getAllMsg() {
		DBAdapter db = new DBAdapter(context);
		db.open();
		List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
		//获取所有消息
		Cursor cur = db.getAllMsg();
		while (cur.moveToNext()) {
			ChatMsgEntity chat = new ChatMsgEntity();
			int id = cur.getInt(0); // 1
			String name =  cur.getString(1);// 2
			String txt =  cur.getString(2);// 3
			// A column 3 value of 0 maps to msgType true and any other value to false; column 4 is
			// epoch milliseconds, shown with the yyyy-MM-dd HH:mm pattern and also kept raw as
			// addTime.
			Boolean type = cur.getInt(3)==0?true:false;// 4
			String recvDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(cur.getLong(4)));
			chat.setId(id);
			chat.setName(name);
			chat.setMsgType(type);
			chat.setText(txt);
			chat.setDate(recvDate);
			chat.setAddTime(cur.getLong(4));
			mDataArrays.add(chat);
		}
		cur.close();
		db.close();
		return mDataArrays;
	}
	public long getLastMsg() {
		DBAdapter db = new DBAdapter(context);
		db.open();
		//获取最后插入消息的时间
		Cursor cur = db.getLastMsg();
		cur.moveToNext();
		// Needs at least one message row: with none, moveToNext returns false and reading column 4
		// fails.
		long rectTime = cur.getLong(4);// 最后接收时间
		cur.close();
		db.close();
		return rectTime;
	}
	public void getAllUsers(){
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor cur = db.getAllContacts();
		while (cur.moveToNext()) {
			int id = cur.getInt(0); // 1
			String phone =  cur.getString(1);// 2
			String email =  cur.getString(3);// 4

			System.out.println(id+"-----------"+phone+"--------------"+"******"+"---------"+email);
		}
		cur.close();
		db.close();
	}
	public void deleteAll(){
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor cur = db.getAllContacts();
		// Deletes each contact through the same open adapter, using the id from column 0 of every
		// row the cursor yields.
		while (cur.moveToNext()) {
			int id = cur.getInt(0); // 1
			//删除指定id的联系人
			db.deleteContact(id);
		}
		cur.close();
		db.close();
	}
}
