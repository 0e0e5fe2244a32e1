/*
 * Tests the device jobs against CloudServer: the list states, the add dialog checks, editing and
 * deleting, switching the relay, changing a plug's credentials, a wrong plug password, the WAN
 * address from the heartbeat, and Wi-Fi provisioning. Plugs are seeded with cloud().addPlug before
 * show() logs in a new account whose list starts empty. Each test then drives the screens and uses
 * waitUntil on state words or plug fields until the replies arrive. Each test uses its own serial
 * numbers because the cloud server is shared between tests.
 */
package com.renrivik.administrator.chomeyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.renrivik.administrator.constant.Constant;
import com.renrivik.administrator.constant.ConstantServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;

import standin.CloudServer;

/** The device jobs against the cloud server and plug stand-in. */
public class DeviceTest extends AppTestBase {

	@Test
	public void deviceListShowsEachPlugsStateAndIsReadBack() throws Exception {
		// The four rows cover each state word. Relay on gives 开 and relay off gives 关. CH100000003
		// is seeded with the password other1 while the app types 123456, so it gives 密码错误.
		// CH100000004 is never seeded, so it gives 离线.
		cloud().addPlug("CH100000001", "admin", "123456").relay = true;
		cloud().addPlug("CH100000002", "admin", "123456");
		cloud().addPlug("CH100000003", "admin", "other1");
		DevicesShow show = show();
		addByHand(show, "CH100000001", "客厅", "admin", "123456");
		addByHand(show, "CH100000002", "卧室", "admin", "123456");
		addByHand(show, "CH100000003", "厨房", "admin", "123456");
		addByHand(show, "CH100000004", "阳台", "admin", "123456");
		ListView list = list(show);
		// Just after adding and before any reply the state is 登录中, which is online 0.
		assertEquals("登录中", state(list, "CH100000001"));
		waitUntil(() -> "开".equals(state(list, "CH100000001")) && "关".equals(state(list, "CH100000002"))
				&& "密码错误".equals(state(list, "CH100000003")) && "离线".equals(state(list, "CH100000004")));

		// Tapping a row with a wrong password or an offline row only shows a toast. The edit
		// button of an offline row shows a toast too, and no activity starts.
		clickItem(list, row(list, "CH100000003"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		clickItem(list, row(list, "CH100000004"));
		assertEquals("设备离线", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		rowView(list, "CH100000004").findViewById(R.id.btn_edit).performClick();
		assertEquals("设备离线", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(show).getNextStartedActivity());

		// saved: the same account logged in again reads the four devices back
		String phone = Constant.LOGIN_USER.getPhone();
		// Destroys every screen first, so the second login must read the four devices and their
		// aliases back from what was saved.
		finishScreens();
		ListView again = list(login(phone, "pass01"));
		assertEquals(4, again.getAdapter().getCount());
		assertEquals("客厅", ((Device) again.getAdapter().getItem(row(again, "CH100000001"))).byname);
		waitUntil(() -> "开".equals(state(again, "CH100000001")));
	}

	@Test
	public void addDeviceDialogChecksEachField() throws Exception {
		DevicesShow show = show();
		// Each row holds serial, alias, user, password and the expected toast, with one bad field
		// per row. The serial must be 11 characters and "CH2000001" has 9. The alias row has 21
		// characters against a limit of 20. Users and passwords take 4 to 10 characters.
		String[][] cases = {
				{"", "", "admin", "123456", "请填写设备号！"},
				{"CH200000001", "", "", "123456", "请填写用户名！"},
				{"CH200000001", "", "admin", "", "请填写密码！"},
				{"CH2000001", "", "admin", "123456", "请输入11个字符的设备号"},
				{"CH200000001", "一二三四五六七八九十一二三四五六七八九十一", "admin", "123456", "请输入20个字符以内的别名"},
				{"CH200000001", "", "adm", "123456", "请输入4~10个字符的用户名"},
				{"CH200000001", "", "admin", "12345678901", "请输入4~10个字符的密码"},
		};
		for (String[] c : cases) {
			addByHand(show, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			// A failed check leaves the dialog open. It is dismissed here so the next addByHand
			// gets a new latest dialog.
			assertTrue(dialog().isShowing());
			dialog().dismiss();
		}
		addByHand(show, "CH200000001", "", "admin", "123456");
		// Valid input closes the dialog and adds the row.
		assertFalse(dialog().isShowing());
		ListView list = list(show);
		// an empty alias takes the serial
		assertEquals("CH200000001", ((Device) list.getAdapter().getItem(row(list, "CH200000001"))).byname);
		addByHand(show, "CH200000001", "", "admin", "123456");
		// A second add of the same serial is refused, and the count stays at 1.
		assertEquals("设备已存在！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void editAndDeleteADevice() throws Exception {
		cloud().addPlug("CH300000001", "admin", "123456");
		DevicesShow show = show();
		addByHand(show, "CH300000001", "旧名", "admin", "123456");
		ListView list = list(show);
		// Waits for 关 so the edit button does not stop at the offline toast.
		waitUntil(() -> "关".equals(state(list, "CH300000001")));
		rowView(list, "CH300000001").findViewById(R.id.btn_edit).performClick();
		EditDeviceActivity edit = follow(show, EditDeviceActivity.class);
		assertEquals("CH300000001", ((TextView) edit.findViewById(R.id.serialNo)).getText().toString());
		type(edit, R.id.byname, "新名");
		edit.findViewById(R.id.ok).performClick();
		// Only the alias was typed, so the user name check fails before anything is saved.
		assertEquals("请填写用户名！", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.name, "admin");
		type(edit, R.id.password, "123456");
		edit.findViewById(R.id.ok).performClick();
		assertTrue(edit.isFinishing());
		// Robolectric does not deliver the result by itself; returnResult hands it to DevicesShow,
		// which then shows the new alias.
		returnResult(show, edit);
		assertEquals("新名", ((Device) list.getAdapter().getItem(row(list, "CH300000001"))).byname);

		rowView(list, "CH300000001").findViewById(R.id.btn_delete).performClick();
		// row returns -1 once the device has left the adapter.
		assertEquals(-1, row(list, "CH300000001"));
	}

	@Test
	public void controlAPlug() throws Exception {
		CloudServer.Plug plug = cloud().addPlug("CH400000001", "admin", "123456");
		// The info string the plug reports; the screen must turn it into the model line checked
		// just below.
		plug.info = "CHOMECN000000AB1234";
		DevicesManageActivity manage = open(show(), "CH400000001");
		TextView info = (TextView) manage.findViewById(R.id.tv_device_info);
		waitUntil(() -> "型号：AB-14002-V3".equals(info.getText().toString()));
		manage.findViewById(R.id.devViewBtnOn).performClick();
		// Waits for both the plug's relay and the lamp image, so the command reached the plug and
		// the reply redrew the screen.
		waitUntil(() -> plug.relay && lamp(manage) == R.mipmap.light_on);
		manage.findViewById(R.id.devViewBtnOff).performClick();
		waitUntil(() -> !plug.relay && lamp(manage) == R.mipmap.light_off);
		// the 2 s poll shows a change made elsewhere
		plug.relay = true;
		// No tap happens here, so only the screen's polling can show the change.
		waitUntil(() -> lamp(manage) == R.mipmap.light_on);
	}

	/**
	 * Reads which drawable resource the lamp's background was created from.
	 */
	static int lamp(DevicesManageActivity manage) {
		return shadowOf(manage.findViewById(R.id.devViewLampStat).getBackground()).getCreatedFromResId();
	}

	@Test
	public void changeAPlugsUserAndPassword() throws Exception {
		CloudServer.Plug plug = cloud().addPlug("CH500000001", "admin", "123456");
		DevicesShow show = show();
		DevicesManageActivity manage = open(show, "CH500000001");
		// Each row holds the new user, new password, confirmation and expected toast. The last
		// row, "主人owner", is 7 characters and 2 × 3 + 5 = 11 bytes, so it fits and succeeds.
		String[][] cases = {
				{"", "654321", "654321", "请填写新用户名！"},
				{"owner", "", "654321", "请填写新密码！"},
				{"owner", "654321", "", "请填写确认密码！"},
				{"owner", "654321", "654322", "新密码和确认密码不一致！"},
				{"own", "654321", "654321", "请输入4~10个字符的新用户名"},
				{"owner", "654", "654", "请输入4~10个字符的新密码"},
				// seven Chinese characters are 21 bytes, more than the 20-byte slot
				{"owner", "一二三四五六七", "一二三四五六七", "请输入4~10个字符的新密码"},
				{"主人owner", "654321", "654321", "设备密码修改成功"},
		};
		for (String[] c : cases) {
			// Opens a new credentials dialog from menu item 2 for each row.
			menu(manage, R.id.ll_pop_window_item2);
			Dialog dlg = dialog();
			type(dlg, R.id.editText_name, c[0]);
			type(dlg, R.id.editText_newpassword, c[1]);
			type(dlg, R.id.editText_password, c[2]);
			find(dlg, R.id.btn_ok).performClick();
			// Waits, because the success case needs a round trip to the plug.
			waitForToast(c[3]);
		}
		// The plug and the saved Device both hold the new credentials.
		assertEquals("主人owner", plug.user);
		assertEquals("654321", plug.password);
		Device saved = (Device) list(show).getAdapter().getItem(row(list(show), "CH500000001"));
		assertEquals("主人owner", saved.username);
		assertEquals("654321", saved.password);
	}

	@Test
	public void wrongPlugPasswordBlocksControl() throws Exception {
		CloudServer.Plug plug = cloud().addPlug("CH600000001", "admin", "123456");
		DevicesShow show = show();
		addByHand(show, "CH600000001", "", "admin", "123456");
		ListView list = list(show);
		// Waits until the device is logged in (check 1) and off, then changes the plug's password
		// without the app knowing.
		waitUntil(() -> ((Device) list.getAdapter().getItem(0)).check == 1 && "关".equals(state(list, "CH600000001")));
		plug.password = "changed";
		clickItem(list, 0);
		DevicesManageActivity manage = follow(show, DevicesManageActivity.class);
		// Opening the screen logs in to the plug again and finds the password wrong.
		waitForToast("设备密码错误，无法操作");
		manage.findViewById(R.id.devViewBtnOn).performClick();
		assertEquals("设备密码不正确，无法操作", ShadowToast.getTextOfLatestToast());
		// Gives any command time to reach the plug before checking that the relay stayed off.
		Thread.sleep(500);
		assertFalse(plug.relay);
		plug.password = "123456";
		// Once the password matches again, a later poll succeeds and fills in the device info.
		waitUntil(() -> ((TextView) manage.findViewById(R.id.tv_device_info)).getText().length() > 0);
	}

	@Test
	public void heartbeatSetsWanAddress() throws Exception {
		// Clears the WAN values so the test only passes if the heartbeat after login sets them,
		// and expects the loopback address.
		ConstantServer.WANIP = "0.0.0.0";
		ConstantServer.WANPort = "";
		show();
		waitUntil(() -> "127.0.0.1".equals(ConstantServer.WANIP) && !ConstantServer.WANPort.isEmpty());
	}

	@Test
	public void wifiProvisioningAddsTheNewPlug() throws Exception {
		// The cloud answers provisioning with this serial; it is cleared at the end because the
		// cloud is shared.
		cloud().lanSerial = "CH700000001";
		DevicesShow show = show();
		connectWifi("家里", "aa:bb:cc:dd:ee:ff");
		// a screen closed without the back key, as on rotation, frees its port
		show.findViewById(R.id.login_configure).performClick();
		// Opening a second screen and reaching resvstate below shows that the first one released
		// its port.
		controller(follow(show, deviceswificonfig.class)).pause().stop().destroy();
		show.findViewById(R.id.login_configure).performClick();
		deviceswificonfig config = follow(show, deviceswificonfig.class);
		// The SSID comes from the connection faked by connectWifi, shown without quotes.
		assertEquals("家里", ((TextView) config.findViewById(R.id.tvApSssidConnected)).getText().toString());
		type(config, R.id.edtApPassword, "wifipass");
		config.findViewById(R.id.btnConfirm).performClick();
		// Waits until the screen has received the plug's reply.
		waitUntil(() -> config.resvstate);
		assertTrue(progress(config) > 0);
		// The back key ends the screen and sets the result with the new serial in the extra
		// wifi_Configure_Device_ID.
		config.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("CH700000001", shadowOf(config).getResultIntent().getStringExtra("wifi_Configure_Device_ID"));
		returnResult(show, config);
		ListView list = list(show);
		Device d = (Device) list.getAdapter().getItem(row(list, "CH700000001"));
		// The provisioned device gets the default credentials admin and 123456.
		assertEquals("admin", d.username);
		assertEquals("123456", d.password);
		waitUntil(() -> "关".equals(state(list, "CH700000001")));
		cloud().lanSerial = null;
	}

	/**
	 * Fakes both checks made by EspWifiAdminSimple.getConnectionInfo: a connected Wi-Fi network in
	 * ConnectivityManager and the connection info in WifiManager.
	 */
	private static void connectWifi(String ssid, String bssid) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/**
	 * Reads RoundProgressBar's private progress field by reflection, since the class has no getter
	 * for it.
	 */
	private static int progress(deviceswificonfig config) throws Exception {
		Field f = RoundProgressBar.class.getDeclaredField("progress");
		f.setAccessible(true);
		return f.getInt(config.findViewById(R.id.roundProgressBar));
	}
}
