/*
 * Checks the main screen's three tabs and the System tab's rows. Each tab click swaps the fragment
 * in R.id.main_content, and the test polls with waitUntil because the swap shows up after the
 * click returns. System tab rows are read through the list adapter.
 */
package com.renrivik.administrator.chomeyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrivik.administrator.constant.Constant;
import com.renrivik.administrator.message.MessageActivity;

import org.junit.Test;

/** The three tabs and the System tab's items. */
public class DevicesShowTest extends AppTestBase {

	@Test
	public void tabsSwapTheirFragmentIntoMainContent() throws Exception {
		DevicesShow show = show();
		// MyDevices is in place before any tab is clicked.
		assertTrue(content(show) instanceof MyDevices);
		show.findViewById(R.id.fx_imgv).performClick();
		waitUntil(() -> content(show) instanceof MessageActivity);
		assertTrue(show.findViewById(R.id.fx_imgv).isSelected());
		show.findViewById(R.id.wo_imgv).performClick();
		waitUntil(() -> content(show) instanceof SystemTarget);
		show.findViewById(R.id.wx_imgv).performClick();
		waitUntil(() -> content(show) instanceof MyDevices);
	}

	private static Fragment content(DevicesShow show) {
		return show.getFragmentManager().findFragmentById(R.id.main_content);
	}

	@Test
	public void systemTabShowsVersionCopyrightFeedbackAndHelp() throws Exception {
		DevicesShow show = show();
		show.findViewById(R.id.wo_imgv).performClick();
		waitUntil(() -> show.findViewById(R.id.listview1) != null);
		ListView list = (ListView) show.findViewById(R.id.listview1);
		// Rows 1 and 2 hold the version and the company name in their hint text.
		assertEquals(Constant.systemversion, hint(list, 1));
		assertEquals(Constant.companyname, hint(list, 2));

		// Row 3 opens a dialog with an input field, and sending from it must raise the expected
		// toast.
		clickItem(list, 3);
		type(dialog(), R.id.anyfish_dialog_et_input, "很好用");
		find(dialog(), R.id.btn_ok).performClick();
		waitForToast("发送成功，谢谢您");

		clickItem(list, 4);
		HelpActivity help = follow(show, HelpActivity.class);
		ViewGroup content = (ViewGroup) help.findViewById(android.R.id.content);
		// HelpActivity's first content child is a TextView holding WELCOME_MSG.
		assertEquals(Constant.WELCOME_MSG, ((TextView) content.getChildAt(0)).getText().toString());
	}

	private static String hint(ListView list, int position) {
		// Builds a fresh row with no convertView, so it checks what the adapter renders, not what
		// is on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_title_hint)).getText()
				.toString();
	}
}
