/*
 * Launches the app with AppLauncher under Robolectric and checks that the first activity is
 * MainActivity, showing phone and password fields and a login button.
 */
package com.renrivik.administrator.chomeyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsFromManifestAndShowsLoginForm() throws Exception {
		Activity activity = AppLauncher.launch();
		assertTrue(activity instanceof MainActivity);
		assertTrue(activity.findViewById(R.id.login_phone) instanceof EditText);
		assertTrue(activity.findViewById(R.id.login_password) instanceof EditText);
		// The button's label is compared as exact text.
		assertEquals("登录", ((Button) activity.findViewById(R.id.login_btn)).getText().toString());
	}
}
