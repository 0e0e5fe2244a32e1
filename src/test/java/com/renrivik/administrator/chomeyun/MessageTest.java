/*
 * Checks message and account storage. A message posted through web() must show on the messages tab
 * and in LocalDB, and a long press deletes it from both. LocalDB's user table must handle
 * registration, login, clearing and a schema upgrade. RemoteDB must count recent messages and
 * resolve the server address.
 */
package com.renrivik.administrator.chomeyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.ListView;

import com.renrivik.administrator.constant.Constant;
import com.renrivik.administrator.message.bean.ChatMsgEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** System messages from the web service stand-in, kept in LocalDB; LocalDB's user store; RemoteDB's other calls. */
public class MessageTest extends AppTestBase {

	@Test
	public void postedMessageIsListedStoredAndDeletedByLongPress() throws Exception {
		DevicesShow show = show();
		// nanoTime makes the text unique, so a message left by an earlier test can't match.
		String text = "停电通知 " + System.nanoTime();
		web().postMessage("系统消息", text);
		show.findViewById(R.id.fx_imgv).performClick();
		waitUntil(() -> show.findViewById(R.id.listview) != null);
		ListView list = (ListView) show.findViewById(R.id.listview);
		waitUntil(() -> position(list, text) >= 0);
		LocalDB db = new LocalDB(show);
		assertTrue(stored(db, text));

		int position = position(list, text);
		// Calls the long-press listener directly with a freshly built row view, passing the
		// position as the id as well.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
		find(dialog(), R.id.btn_delete).performClick();
		// Both checks run without waiting, so the delete must take effect before the button's
		// click returns.
		assertEquals(-1, position(list, text));
		assertFalse(stored(db, text));
	}

	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item is cast to ChatMsgEntity, so the list must hold only those.
			if (text.equals(((ChatMsgEntity) list.getAdapter().getItem(i)).getText())) {
				return i;
			}
		}
		return -1;
	}

	private static boolean stored(LocalDB db, String text) {
		for (ChatMsgEntity e : db.getAllMsg()) {
			if (text.equals(e.getText())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void localUserStore() {
		LocalDB db = new LocalDB(RuntimeEnvironment.getApplication());
		// Clearing first means the number starts out unregistered.
		db.deleteAll();
		// invalidUser is true only once the number is stored.
		assertFalse(db.invalidUser("13600000002"));
		db.addUser("13600000002", "pass02", "a@b.com");
		assertTrue(db.invalidUser("13600000002"));
		assertTrue(db.login("13600000002", "pass02"));
		assertFalse(db.login("13600000002", "wrong"));
		DBAdapter adapter = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor cur = adapter.getAllContacts();
		cur.moveToFirst();
		// Column 2 of the contacts cursor must not contain the plain password.
		assertFalse(cur.getString(2).contains("pass02"));
		cur.close();
		adapter.close();
		// Called only to run it; the result is not checked.
		db.getAllUsers();
		db.deleteAll();
		assertFalse(db.invalidUser("13600000002"));

		// a version upgrade drops both tables and makes them anew
		db.addUser("13600000002", "pass02", "a@b.com");
		db.addMsg("系统消息", "升级前", 0, 1);
		SQLiteOpenHelper helper = DBAdapter.DBHelper;
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		// After the upgrade, neither the user nor the message survives.
		assertFalse(db.invalidUser("13600000002"));
		assertFalse(stored(db, "升级前"));
	}

	@Test
	public void serverAddressAndMessageCount() throws Exception {
		// One millisecond earlier, so a message stamped in this same millisecond still counts.
		long before = System.currentTimeMillis() - 1;
		web().postMessage("系统消息", "一");
		web().postMessage("系统消息", "二");
		// The later count is subtracted so that only messages between the two times remain. For
		// example, 2 new messages give 2 − 0.
		assertEquals(2, RemoteDB.lastMsgNum(before) - RemoteDB.lastMsgNum(System.currentTimeMillis() + 1000));
		// getServerIp must report success and leave the loopback address in Constant.SERVER_IP.
		assertTrue(RemoteDB.getServerIp());
		assertEquals("127.0.0.1", Constant.SERVER_IP);
		assertEquals("127.0.0.1", RemoteDB.GetInetAddress("www.vendor.example"));
	}
}
