/*
 * Gives SQLite access to two tables: users (phone, password hash, email) and message (system name,
 * text, type, receive time). One DatabaseHelper lives in static fields and is made by the first
 * DBAdapter constructed; later instances reuse it and ignore their own Context. open() must be
 * called before any query or insert, because db is set only there. Passwords are stored only in
 * hashed form. Insert, update and login lookup all pass them through hashPass, so a login matches
 * by hashing the entered password with the same phone and comparing the stored strings.
 */
package com.renrivik.administrator.chomeyun;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DBAdapter {
	//DBAdapter是用来和数据库打交道的类
	//封装了创建数据库以及增删改查的方法，方便调用
    static final String KEY_ROWID = "_id";//用户表的id
    static final String KEY_PHONE = "phone";
    static final String KEY_PASS = "password";
    static final String KEY_EMAIL = "email";
    static final String TAG = "DBAdapter";
  
    static final String DATABASE_NAME = "yunDB.db";
    static final String DATABASE_TABLE = "users";
    static final int DATABASE_VERSION = 1;
    //创建用户表，包括用户表id，phone，密码，邮箱
    static final String DATABASE_CREATE =
        "create table users( _id integer primary key autoincrement, " +
    		"phone text not null, password text not null, email text not null" + ");";
    static final String DATABASE_MSG_TABLE = "message";
    //创建消息表，包括消息表id，系统名，消息，系统类型，接收时间
    static final String DATABASE_MSG_CREATE =
            "create table " + DATABASE_MSG_TABLE + "(_id integer primary key autoincrement, "
            + "sysname text not null, msg text, systype integer,recvtime integer)";
    //系统自带的一个数据库帮助类，由它创建数据库，
    //版本升级时删除旧表再重新创建
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context){
        	
            // Raising DATABASE_VERSION triggers onUpgrade, which drops both tables and loses all
            // stored data.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            
        }
       //创建数据库
        @Override
        public void onCreate(SQLiteDatabase db) {
        	// Both statements share one try, so if the first fails the second is skipped and the
        	// error is only printed.
        	try {
                db.execSQL(DATABASE_CREATE);
                db.execSQL(DATABASE_MSG_CREATE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            
        }
      //更新数据库
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
        int newVersion) {
        	//注意TAG这里表示这是log提示词
            Log.wtf(TAG, "Upgrading database from version " +
            oldVersion + "to " +newVersion + ", which will destroy " +
            "all old data");
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_MSG_TABLE);
            onCreate(db);
        }
    }
   
    static Context context = null;
    static DatabaseHelper DBHelper;
    SQLiteDatabase db;
  
    public DBAdapter(Context cxt) 
    {
    	// The first Context passed in is kept in a static field, and later constructors do
    	// nothing.
    	if(context == null){
    		context = cxt;
        	DBHelper = new DatabaseHelper(context);
    	}
    }    
    public DBAdapter open() throws SQLException 
    {//调用这个open方法就可开启数据库，得到SQLiteDatabase db;
    	
        // On first use this creates the file and runs DatabaseHelper.onCreate.
        db = DBHelper.getWritableDatabase();
        return this;
    }
    public void close() 
    {
        // The helper is static, so this closes the database for every DBAdapter instance, not just
        // this one.
        DBHelper.close();
    }
   //在数据库消息表中插入一个消息，只要提供名字，消息，系统消息等等；
    public long insertMsg(String sysname, String msg, int systype, long recvtime)
    {
        ContentValues initialValues = new ContentValues();//统一用ContentValues来装数据
        
        initialValues.put("sysname", sysname);
        initialValues.put("msg", msg);
        initialValues.put("systype", systype);
        initialValues.put("recvtime", recvtime);
        
        return db.insert(DATABASE_MSG_TABLE, null, initialValues);//第一个参数表示哪个表，第3个是装数据，返回的是
    }														 //新插入行的位置，没插入的话，返回-1
    //通过recvtime去数据库中删掉一条消息
    public long removeMsg(long recvtime){
    	// Deletes every message with that receive time and returns how many rows went.
    	String[] recvtimedb = {""+recvtime};
    	return db.delete(DATABASE_MSG_TABLE, "recvtime=?",
                recvtimedb);
    }
    
    public Cursor getAllMsg() 
    {//cursor是一个类似于Collection的东西，填上参数可以按某种方式取出某些列
        return db.query(DATABASE_MSG_TABLE, new String[] {
        		KEY_ROWID,"sysname", "msg","systype","recvtime"},
        		null, null, null, null, null);
    }
    public Cursor getMsgSize()
    {
    	// Returns a single row with the count in column "c".
    	return db.query(DATABASE_MSG_TABLE, new String[]{"COUNT(*) as c"},//获取总行数
    			null, null, null, null, null);
    }
    public Cursor getLastMsg()
    {
    	// MAX without GROUP BY gives one row, and SQLite takes the other columns from the row that
    	// holds the maximum. On an empty table that row holds nulls.
    	return db.query(DATABASE_MSG_TABLE, new String[]{KEY_ROWID, "sysname", "msg", "systype", "MAX(recvtime) as maxtime"},
    			null, null, null, null, null);
    }
    //密码不存明文：以用户名为盐的PBKDF2哈希，保存和比较都用它
    static String hashPass(String phone, String pass)
    {
        try {
            // PBKDF2 with 10000 iterations and a 256-bit output, salted with the phone's UTF-8
            // bytes. The same phone and password always give the same 44-character Base64 string,
            // which is what login lookup depends on.
            PBEKeySpec spec = new PBEKeySpec(pass.toCharArray(), phone.getBytes("UTF-8"), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure in hashing becomes an unchecked exception, so callers do not need to
            // catch it.
            throw new RuntimeException(e);
        }
    }
    //在用户表中插入数据的方法
    public long insertContact(String phone, String pass, String email) 
    {
        ContentValues initialValues = new ContentValues();//返回的是row ID 或者 -1 如果失败
        initialValues.put(KEY_PHONE, phone);
        initialValues.put(KEY_PASS, hashPass(phone, pass));
        initialValues.put(KEY_EMAIL, email);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }  
    //删除用户数据的方法
    public boolean deleteContact(long rowId) 
    {   //delete方法中第一个是表名，二是删除条件，三是参数。
        // Returns true only if a row with that id existed and was deleted.
        return db.delete(DATABASE_TABLE, KEY_ROWID +
        "=" + rowId, null) > 0;
    }
    //得到用户表中的所有数据
    public Cursor getAllContacts() 
    {
        return db.query(DATABASE_TABLE, new String[] {
        		KEY_ROWID, KEY_PHONE,KEY_PASS,KEY_EMAIL},
        		null, null, null, null, null);
    }
    //根据用户名和密码选出用户对象
    public Cursor selectContacts(String username,String password)
    {
        // Matches the phone together with its hashed password, so an empty cursor means either an
        // unknown phone or a wrong password.
        Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
        		KEY_ROWID, KEY_PHONE,KEY_PASS,KEY_EMAIL}, 
        		KEY_PHONE+"= ? and "+KEY_PASS+"=?",
        		new String[] {String.valueOf(username), hashPass(username, password)},
                null, null, null, null);
        return mCursor;
    }
    public Cursor selectContacts(String username)
    {
        Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
        		KEY_ROWID, KEY_PHONE,KEY_PASS,KEY_EMAIL}, 
        		KEY_PHONE+"= ?", new String[] {String.valueOf(username)},
                null, null, null, null);
        return mCursor;
    }
    //根据主键返回cursor对象
    public Cursor getContact(long rowId) throws SQLException 
    {
        Cursor mCursor =db.query(true, DATABASE_TABLE, new String[] {
        		KEY_ROWID, KEY_PHONE, KEY_PASS, KEY_EMAIL}, 
        		KEY_ROWID + "=" + rowId, null,
                null, null, null, null);
        if (mCursor != null) 
        {
            // The cursor is already positioned on the first row, if there is one, when returned.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    //修改用户表中一个用户的数据
    public boolean updateContact(long rowId, String name, String pass, String email) 
    {
        ContentValues args = new ContentValues();
        args.put(KEY_PHONE,name);
        args.put(KEY_EMAIL, email);
        // The hash is salted with the new name, so changing the phone without re-entering the
        // password would make login fail.
        args.put(KEY_PASS, hashPass(name, pass));
        return db.update(DATABASE_TABLE, args,
                KEY_ROWID + "=" + rowId, null) > 0;
    }
}
