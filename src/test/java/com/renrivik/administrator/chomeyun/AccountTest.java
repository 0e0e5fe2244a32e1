/*
 * Robolectric tests of the account screens against a local VendorWebServer. They cover login
 * storing the credentials and LOGIN_USER, a wrong password, the register and forget links,
 * registration and its field checks, the forgotten password, changing the password from the system
 * tab, and the toasts shown without a network. Accounts are seeded with RemoteDB.addUser, and
 * waitForToast and follow run the main looper until the replies from the worker threads arrive.
 * Each test uses its own phone numbers because the server is shared.
 */
package com.renrivik.administrator.chomeyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.renrivik.administrator.constant.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Accounts against the vendor web service stand-in: log in, register, forgotten and changed password. */
public class AccountTest extends AppTestBase {

	@Test
	public void logInOpensDevicesAndKeepsTheAccount() throws Exception {
		// web() starts the shared server on port 80 the first time it is called, so it is running
		// before the login request.
		web();
		RemoteDB.addUser("13800000001", "pass01", "a@b.com");
		login("13800000001", "pass01");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("13800000001", prefs.getString("username", ""));
		assertEquals("pass01", prefs.getString("password", ""));
		assertEquals("13800000001", Constant.LOGIN_USER.getPhone());
		assertTrue(Constant.LOGIN_USER.getId() > 0);
		// the password goes in the POSTed form, not in the URL that servers log
		synchronized (web()) {
			assertFalse(web().accessLog.toString().contains("pass01"));
		}
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		web();
		RemoteDB.addUser("13800000002", "pass02", "a@b.com");
		// submitLogin returns at once; the reply arrives later through MainActivity's Handler.
		MainActivity main = submitLogin("13800000002", "wrong");
		// Waits until the -1 branch of the Handler has shown this toast.
		waitForToast("用户名或密码错误");
		// No intent was queued, so the failed login never started DevicesShow.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void loginLinksOpenRegisterAndForget() throws Exception {
		// No server is needed, because both links start activities directly.
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.login_register).performClick();
		// follow checks that the next started intent targets this class and consumes it, so the
		// second click's intent is the one checked next.
		follow(main, RegisterActivity.class);
		main.findViewById(R.id.login_forget).performClick();
		follow(main, ForgetActivity.class);
	}

	@Test
	public void registerThenLogIn() throws Exception {
		web();
		RegisterActivity reg = register("13900000003", "pass03", "pass03", "me@mail.com");
		waitForToast("注册成功！");
		// peek leaves the intent queued for follow to consume just after.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(reg).peekNextStartedActivity().getFlags());
		follow(reg, MainActivity.class);
		assertTrue(reg.isFinishing());
		// Logging in shows that the new account exists on the server.
		login("13900000003", "pass03");
	}

	@Test
	public void registerChecksItsFields() throws Exception {
		web();
		RemoteDB.addUser("13900000004", "pass04", "a@b.com");
		// Each call opens a new RegisterActivity. The cases in turn are a taken phone, the 5-digit
		// phone "12345", a repeat password that differs, a bad email, and a 3-character password
		// below the minimum of 4.
		register("13900000004", "pass04", "pass04", "a@b.com");
		waitForToast("该账号已被注册");
		register("12345", "pass04", "pass04", "a@b.com");
		waitForToast("手机号码输入错误");
		register("13900000005", "pass05", "other", "a@b.com");
		waitForToast("密码输入错误");
		register("13900000005", "pass05", "pass05", "not-a-mail");
		waitForToast("邮箱地址输入错误");
		register("13900000005", "abc", "abc", "a@b.com");
		waitForToast("请输入4~10个字符的新密码");
		assertFalse(RemoteDB.invalidUser("13900000005"));
	}

	/**
	 * Fills the four fields and taps register, then returns without waiting for the reply.
	 */
	private RegisterActivity register(String phone, String pass, String repass, String email) {
		RegisterActivity reg = start(RegisterActivity.class, null);
		type(reg, R.id.reg_phone, phone);
		type(reg, R.id.reg_password, pass);
		type(reg, R.id.reg_repassword, repass);
		type(reg, R.id.reg_email, email);
		reg.findViewById(R.id.reg_register).performClick();
		return reg;
	}

	@Test
	public void forgottenPasswordIsMailedToKnownPhonesOnly() throws Exception {
		web();
		RemoteDB.addUser("13800000006", "pass06", "a@b.com");
		ForgetActivity forget = start(ForgetActivity.class, null);
		// An unknown but well-formed phone, then a 4-digit phone, then a known phone that succeeds
		// and returns to MainActivity.
		type(forget, R.id.edit_input, "13800000009");
		forget.findViewById(R.id.register).performClick();
		waitForToast("你的邮箱不存在,请确认您的邮箱！");
		type(forget, R.id.edit_input, "1380");
		forget.findViewById(R.id.register).performClick();
		waitForToast("登录账号输入错误");
		type(forget, R.id.edit_input, "13800000006");
		forget.findViewById(R.id.register).performClick();
		waitForToast("密码已经发送到您的邮箱里，请注意查收！");
		follow(forget, MainActivity.class);
	}

	@Test
	public void changeLoginPasswordFromSystemTab() throws Exception {
		web();
		RemoteDB.addUser("13800000007", "pass07", "a@b.com");
		DevicesShow show = login("13800000007", "pass07");
		// wo_imgv switches to the system tab; listview1 exists only after the switch, hence the
		// waitUntil.
		show.findViewById(R.id.wo_imgv).performClick();
		waitUntil(() -> show.findViewById(R.id.listview1) != null);
		// Item 0 of the settings list opens ModifyActivity.
		clickItem((ListView) show.findViewById(R.id.listview1), 0);
		ModifyActivity modify = follow(show, ModifyActivity.class);
		// The same screen is retyped each time. The checks in order are a wrong current password,
		// a new password equal to the old one, a 3-character password, a repeat that differs, and
		// finally success.
		modify("wrong", "newpw7", "newpw7", modify);
		waitForToast("当前密码输入错误！");
		modify("pass07", "pass07", "pass07", modify);
		waitForToast("新密码不能与旧密码相同！");
		modify("pass07", "abc", "abc", modify);
		waitForToast("请输入4~10个字符的新密码");
		modify("pass07", "newpw7", "other", modify);
		waitForToast("确认密码与密码错误！");
		modify("pass07", "newpw7", "newpw7", modify);
		waitForToast("密码修改成功");
		assertTrue(modify.isFinishing());
		// Success also updates the "password" preference that MainActivity saves, and the server
		// accepts the new password.
		assertEquals("newpw7", PreferenceManager.getDefaultSharedPreferences(modify).getString("password", ""));
		assertTrue(RemoteDB.login("13800000007", "newpw7"));
	}

	/**
	 * Types the three fields and taps ok_modify without waiting for the reply.
	 */
	private static void modify(String old, String pass, String repass, Activity modify) {
		type(modify, R.id.etoldpass, old);
		type(modify, R.id.etnewpass, pass);
		type(modify, R.id.etrepass, repass);
		modify.findViewById(R.id.ok_modify).performClick();
	}

	@Test
	public void everyNetworkScreenToastsWithoutNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network LangUtil.isNetworkConnected returns false, so every screen
		// refuses before any request.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.login_btn).performClick();
		assertEquals("你的网络未打开,无法登陆..！", ShadowToast.getTextOfLatestToast());
		// Clears the toasts so each assertion sees only its own screen's toast.
		ShadowToast.reset();
		ModifyActivity modify = start(ModifyActivity.class, null);
		modify.findViewById(R.id.ok_modify).performClick();
		assertEquals("你的网络未打开,无法登陆..！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		ForgetActivity forget = start(ForgetActivity.class, null);
		forget.findViewById(R.id.register).performClick();
		assertEquals("你的网络未打开,无法登陆..！", ShadowToast.getTextOfLatestToast());
		RegisterActivity reg = start(RegisterActivity.class, null);
		reg.findViewById(R.id.reg_register).performClick();
		// The register screen words its toast with 注册 instead of 登陆.
		assertEquals("你的网络未打开,无法注册..！", ShadowToast.getTextOfLatestToast());
	}
}
