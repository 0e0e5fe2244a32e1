package com.renrivik.administrator.chomeyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CloudServer;
import standin.VendorWebServer;

/** Screens as the app joins them, against the stand-ins on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static VendorWebServer web;
	private static CloudServer cloud;
	private final List<ActivityController<?>> started = new ArrayList<>();

	static synchronized VendorWebServer web() throws Exception {
		if (web == null) {
			web = new VendorWebServer(80);
		}
		return web;
	}

	static synchronized CloudServer cloud() throws Exception {
		if (cloud == null) {
			cloud = new CloudServer(25478);
		}
		return cloud;
	}

	/** The folder a device has once the app saved preferences; MyDevices and MessageActivity keep files there. */
	@Before
	public void freshDataDir() {
		File dir = new File("/data/data/com.renrivik.administrator.chomeyun/shared_prefs");
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	/** Waits until the activity starts another one, then starts that one as the system would. */
	<T extends Activity> T follow(final Activity from, Class<T> type) throws Exception {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** Types the phone and password into MainActivity and presses log in. */
	MainActivity submitLogin(String phone, String password) {
		MainActivity main = start(MainActivity.class, null);
		type(main, R.id.login_phone, phone);
		type(main, R.id.login_password, password);
		main.findViewById(R.id.login_btn).performClick();
		return main;
	}

	/** Logs in through MainActivity and returns the DevicesShow it opens. */
	DevicesShow login(String phone, String password) throws Exception {
		return follow(submitLogin(phone, password), DevicesShow.class);
	}

	/** Picks an item of the device screen's menu. */
	static void menu(DevicesManageActivity manage, int item) {
		manage.findViewById(R.id.nature).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** The activity comes back to the front, as when the screen it started closes. */
	void comeBack(Activity activity) {
		controller(activity).pause().stop().restart().resume();
	}

	ActivityController<?> controller(Activity activity) {
		for (ActivityController<?> c : started) {
			if (c.get() == activity) {
				return c;
			}
		}
		throw new AssertionError("not started: " + activity);
	}

	/** Hands the finished child's result back to the activity that started it for a result. */
	static void returnResult(Activity from, Activity child) {
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static int users = 0;

	/** Logs a new account in; its device list starts empty. */
	DevicesShow show() throws Exception {
		String phone = "135" + String.format("%08d", ++users);
		web();
		cloud();
		RemoteDB.addUser(phone, "pass01", "a@b.com");
		return login(phone, "pass01");
	}

	static ListView list(DevicesShow show) {
		return (ListView) show.findViewById(R.id.list_view);
	}

	static int row(ListView list, String serial) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Device) list.getAdapter().getItem(i)).serialnumber.equals(serial)) {
				return i;
			}
		}
		return -1;
	}

	static View rowView(ListView list, String serial) {
		return list.getAdapter().getView(row(list, serial), null, list);
	}

	static String state(ListView list, String serial) {
		return row(list, serial) < 0 ? null : ((TextView) rowView(list, serial).findViewById(R.id.tv_state)).getText().toString();
	}

	static void addByHand(DevicesShow show, String serial, String byname, String user, String password) {
		show.findViewById(R.id.addDevice).performClick();
		Dialog dlg = dialog();
		type(dlg, R.id.editText_id, serial);
		type(dlg, R.id.editText_byname, byname);
		type(dlg, R.id.editText_name, user);
		type(dlg, R.id.editText_password, password);
		find(dlg, R.id.btn_ok).performClick();
	}

	/** Adds the plug by hand, waits until the list shows it logged in, and opens its screen. */
	DevicesManageActivity open(DevicesShow show, String serial) throws Exception {
		addByHand(show, serial, "", "admin", "123456");
		ListView list = list(show);
		waitUntil(() -> "开".equals(state(list, serial)) || "关".equals(state(list, serial)));
		waitUntil(() -> ((Device) list.getAdapter().getItem(row(list, serial))).check == 1);
		clickItem(list, row(list, serial));
		return follow(show, DevicesManageActivity.class);
	}

	static void type(Object screen, int id, String text) {
		((EditText) find(screen, id)).setText(text);
	}

	static View find(Object screen, int id) {
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		assertNotNull(v);
		return v;
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void clickItem(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Runs the main looper until the condition holds, at most 30 s. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** Waits until the toast has been shown in this test; a later toast may already cover it. */
	static void waitForToast(final String text) throws Exception {
		waitUntil(() -> ShadowToast.showedToast(text));
	}

	@After
	public void finishScreens() {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished
			}
		}
	}
}
