/*
 * Tests a plug's timing screens against CloudServer. Each test registers a plug with its own
 * serial and may preload 20-byte timing records. It then opens DevicesManageActivity and takes the
 * first menu item to TimingControl, from which it drives AddTimeSingle, editTimingActivity and
 * weakActivity. Results are checked in two places: the rows the list adapter renders, and the
 * records the server stores, which text() reads back. The manage field holds the device screen
 * opened last, for later returns to it.
 */
package com.renrivik.administrator.chomeyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrivik.administrator.addtime.editTimingActivity;
import com.renrivik.administrator.addtime.weakActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import standin.CloudServer;

/** A plug's timings, from its screen's menu: list, add, edit, delete. */
public class TimingTest extends AppTestBase {

	/** A 20-byte record: id 2, on/off 2, repeat 2, weekdays or yyMMdd 8, HH:mm 6. */
	static byte[] record(String id, String on, String repeat, String weakOrDate, String time) {
		// Unwritten bytes stay 0, so short fields are NUL-padded.
		// record("1","1","1","135","07:30") puts "135" at 6–8 and "07:30" at 14–18. A field longer
		// than its slot overruns the next one, and a time longer than 6 throws.
		byte[] r = new byte[20];
		String[] fields = {id, on, repeat, weakOrDate, time};
		int[] at = {0, 2, 4, 6, 14};
		for (int i = 0; i < 5; i++) {
			byte[] b = fields[i].getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(b, 0, r, at[i], b.length);
		}
		return r;
	}

	static String text(byte[] record) {
		// NULs become spaces, runs of spaces collapse, and the ends are trimmed, so the record
		// above reads "1 1 1 135 07:30".
		return new String(record, StandardCharsets.US_ASCII).replace('\0', ' ').replaceAll(" +", " ").trim();
	}

	/**
	 * Set by manage(plug). timings() and the tests that use comeBack(manage) rely on it.
	 */
	private DevicesManageActivity manage;

	/** Opens the plug's screen once its info reply is in. */
	DevicesManageActivity manage(CloudServer.Plug plug) throws Exception {
		manage = open(show(), plug.serial);
		waitUntil(() -> ((TextView) manage.findViewById(R.id.tv_device_info)).getText().length() > 0);
		return manage;
	}

	/** Opens the plug's screen and, from its menu, its timing list. */
	TimingControl timings(CloudServer.Plug plug) throws Exception {
		menu(manage(plug), R.id.ll_pop_window_item1);
		return follow(manage, TimingControl.class);
	}

	static ListView list(TimingControl control) {
		return (ListView) control.findViewById(R.id.list_view);
	}

	static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		// Joins title, state and detail with single spaces, which is the form the row assertions
		// expect.
		return ((TextView) v.findViewById(R.id.tv_title)).getText() + " " + ((TextView) v.findViewById(R.id.tv_state)).getText()
				+ " " + ((TextView) v.findViewById(R.id.tv_detail)).getText();
	}

	@Test
	public void listShowsNoneThenThePlugsTimings() throws Exception {
		CloudServer.Plug plug = cloud().addPlug("CH800000001", "admin", "123456");
		TimingControl control = timings(plug);
		// The count of 0 is read only once no dialog is showing.
		waitUntil(() -> dialog() == null || !dialog().isShowing());
		assertEquals(0, list(control).getAdapter().getCount());

		// Records are added on the server side only, so the list shows them only after comeBack
		// makes the screen fetch again.
		plug.timings.add(record("1", "1", "1", "135", "07:30"));
		plug.timings.add(record("2", "0", "0", "261224", "22:05"));
		comeBack(control);
		waitUntil(() -> list(control).getAdapter().getCount() == 2);
		// Repeat 1 reads the weekday field digit by digit, so "135" gives three day labels.
		assertEquals("07:30 开启 周一 周三 周五", row(list(control), 0));
		// Repeat 0 reads the same field as yyMMdd, so "261224" gives a full date.
		assertEquals("22:05 关闭 2026年12月24日", row(list(control), 1));

		// once the timing screen is destroyed, the device screen still follows the plug
		controller(control).pause().stop().destroy();
		comeBack(manage);
		plug.relay = true;
		waitUntil(() -> DeviceTest.lamp(manage) == R.mipmap.light_on);
	}

	@Test
	public void addWeeklyAndOnceTimings() throws Exception {
		CloudServer.Plug plug = cloud().addPlug("CH800000002", "admin", "123456");
		TimingControl control = timings(plug);
		waitUntil(() -> dialog() == null || !dialog().isShowing());

		control.findViewById(R.id.addDevice).performClick();
		AddTimeSingle add = follow(control, AddTimeSingle.class);
		// Toggling the state image makes this timing's on/off field 1.
		add.findViewById(R.id.iv_add_time_state).performClick();
		// back in the weekday picker sets no weekdays
		add.findViewById(R.id.tv_set_weak).performClick();
		weakActivity weak = follow(add, weakActivity.class);
		weak.onBackPressed();
		returnResult(add, weak);
		add.findViewById(R.id.tv_set_weak).performClick();
		weak = follow(add, weakActivity.class);
		((CheckBox) weak.findViewById(R.id.cb_1)).setChecked(true);
		((CheckBox) weak.findViewById(R.id.cb_3)).setChecked(true);
		weak.findViewById(R.id.btn_weak_finish).performClick();
		returnResult(add, weak);
		// Each weekday label is followed by a space, including the last one.
		assertEquals("周一 周三 ", ((TextView) add.findViewById(R.id.tv_weak)).getText().toString());
		setTime((TimePicker) add.findViewById(R.id.tp_add_time), 7, 5);
		add.findViewById(R.id.btn_addClockSend).performClick();
		// The add screen finishes as soon as it sends, before the reply comes.
		assertTrue(add.isFinishing());
		waitForToast("定时添加成功");
		// The list was empty, so this record gets id 1. On and repeat are both 1, and checkboxes 1
		// and 3 give weekdays "13".
		assertEquals("1 1 1 13 07:05", text(plug.timings.get(0)));

		comeBack(control);
		waitUntil(() -> list(control).getAdapter().getCount() == 1);
		control.findViewById(R.id.addDevice).performClick();
		add = follow(control, AddTimeSingle.class);
		add.findViewById(R.id.tv_set_detail_time).performClick();
		DatePickerDialog date = (DatePickerDialog) dialog();
		// DatePicker months start at 0, so this is 9 January 2027.
		date.updateDate(2027, 0, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView day = (TextView) add.findViewById(R.id.tv_detail_time);
		waitUntil(() -> "2027年1月9日".equals(day.getText().toString()));
		// weekdays picked and then cleared leave a once timing on that day
		for (boolean tuesday : new boolean[] {true, false}) {
			add.findViewById(R.id.tv_set_weak).performClick();
			weak = follow(add, weakActivity.class);
			((CheckBox) weak.findViewById(R.id.cb_2)).setChecked(tuesday);
			weak.findViewById(R.id.btn_weak_finish).performClick();
			returnResult(add, weak);
		}
		setTime((TimePicker) add.findViewById(R.id.tp_add_time), 18, 30);
		// Clears earlier toasts, so the first add's toast can't satisfy the wait below.
		ShadowToast.reset();
		add.findViewById(R.id.btn_addClockSend).performClick();
		// the list screen resumes while the add is still being acknowledged
		comeBack(control);
		waitForToast("定时添加成功");
		// Id 2 comes after the existing record. On stays 0 because the state was not toggled this
		// time. With no weekdays left, repeat is 0 and the field holds the date as 270109.
		assertEquals("2 0 0 270109 18:30", text(plug.timings.get(1)));

		// a delete in the same visit is acknowledged to the list screen again
		waitUntil(() -> list(control).getAdapter().getCount() == 2);
		// Uses the delete button on a freshly built view of row 0.
		list(control).getAdapter().getView(0, null, list(control)).findViewById(R.id.btn_delete).performClick();
		waitForToast("定时删除成功");
	}

	static void setTime(TimePicker picker, int hour, int minute) {
		picker.setHour(hour);
		picker.setMinute(minute);
	}

	@Test
	public void editATiming() throws Exception {
		CloudServer.Plug plug = cloud().addPlug("CH800000003", "admin", "123456");
		plug.timings.add(record("1", "1", "0", "261224", "22:05"));
		TimingControl control = timings(plug);
		waitUntil(() -> list(control).getAdapter().getCount() == 1);
		list(control).getAdapter().getView(0, null, list(control)).findViewById(R.id.btn_edit).performClick();
		editTimingActivity edit = follow(control, editTimingActivity.class);
		// The once record's date field "261224" shows as a date.
		assertEquals("2026年12月24日", ((TextView) edit.findViewById(R.id.tv_edit_detail_time)).getText().toString());
		assertEquals("开启定时", ((TextView) edit.findViewById(R.id.tv_edit_time_state)).getText().toString());
		// Toggling turns the timing off.
		edit.findViewById(R.id.iv_edit_time_state).performClick();
		edit.findViewById(R.id.tv_edit_set_weak).performClick();
		weakActivity weak = follow(edit, weakActivity.class);
		((CheckBox) weak.findViewById(R.id.cb_6)).setChecked(true);
		((CheckBox) weak.findViewById(R.id.cb_7)).setChecked(true);
		weak.findViewById(R.id.btn_weak_finish).performClick();
		returnResult(edit, weak);
		setTime((TimePicker) edit.findViewById(R.id.tp_edit_time), 9, 0);
		edit.findViewById(R.id.btn_editClockSend).performClick();
		waitForToast("定时编辑成功");
		// The id stays 1 and on is now 0. Repeat becomes 1 because weekdays were set, and
		// checkboxes 6 and 7 replace the date with "67".
		assertEquals("1 0 1 67 09:00", text(plug.timings.get(0)));
	}

	@Test
	public void deleteMovesTheLaterTimingsUp() throws Exception {
		CloudServer.Plug plug = cloud().addPlug("CH800000004", "admin", "123456");
		plug.timings.add(record("1", "1", "0", "261224", "22:05"));
		plug.timings.add(record("2", "0", "1", "12345", "07:00"));
		plug.timings.add(record("3", "1", "1", "67", "08:00"));
		TimingControl control = timings(plug);
		waitUntil(() -> list(control).getAdapter().getCount() == 3);
		list(control).getAdapter().getView(0, null, list(control)).findViewById(R.id.btn_delete).performClick();
		waitForToast("定时删除成功");
		assertEquals(2, plug.timings.size());
		// The server replaces its list with whatever the app sends. The former records 2 and 3
		// come back renumbered 1 and 2, their other fields unchanged.
		assertEquals("1 0 1 12345 07:00", text(plug.timings.get(0)));
		assertEquals("2 1 1 67 08:00", text(plug.timings.get(1)));
		waitUntil(() -> list(control).getAdapter().getCount() == 2);
	}

	@Test
	public void atMostFiveTimings() throws Exception {
		CloudServer.Plug plug = cloud().addPlug("CH800000005", "admin", "123456");
		for (int i = 1; i <= 5; i++) {
			// Ids 1 to 5, with times 01:00 to 05:00.
			plug.timings.add(record("" + i, "1", "1", "1", "0" + i + ":00"));
		}
		TimingControl control = timings(plug);
		waitUntil(() -> list(control).getAdapter().getCount() == 5);
		control.findViewById(R.id.addDevice).performClick();
		// With five timings listed, clicking add shows a toast instead.
		assertEquals("最多添加五个定时", ShadowToast.getTextOfLatestToast());
		// Nothing was started, so no add screen opened.
		assertEquals(null, shadowOf(control).getNextStartedActivity());
	}

	@Test
	public void plugWithoutTimingSaysSo() throws Exception {
		CloudServer.Plug plug = cloud().addPlug("CH800000006", "admin", "123456");
		// The server sends a one-character info at payload offset 153. With "0", the timing menu
		// item is refused with a toast.
		plug.info = "0";
		manage(plug);
		menu(manage, R.id.ll_pop_window_item1);
		assertEquals("该设备不支持定时功能", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(manage).getNextStartedActivity());
	}

	@Test
	public void listTimesOutWhenNoListComes() throws Exception {
		CloudServer.Plug plug = cloud().addPlug("CH800000007", "admin", "123456");
		manage(plug);
		// Changed after the device screen has loaded, so the server answers every later request
		// with a credentials reply rather than a list.
		plug.password = "changed";
		// a timing screen left before any list comes polls no more
		menu(manage, R.id.ll_pop_window_item1);
		TimingControl left = follow(manage, TimingControl.class);
		controller(left).pause().stop().destroy();
		comeBack(manage);
		menu(manage, R.id.ll_pop_window_item1);
		TimingControl control = follow(manage, TimingControl.class);
		// The second timing screen gets a timeout toast and finishes itself.
		waitForToast("连接超时请重试");
		waitUntil(control::isFinishing);
		// The destroyed first screen never reaches that timeout path.
		assertFalse(left.isFinishing());
	}
}
