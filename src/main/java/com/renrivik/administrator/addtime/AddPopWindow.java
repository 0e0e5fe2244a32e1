/*
 * Shows a drop-down popup, anchored under a view, with two entries. The first entry opens the
 * timing screen for the given device. The second collects a new user name and password in a dialog
 * and hands a 176-byte change request to the socket server. Both entries close the popup first and
 * act only when the Control flag passed in is true; otherwise they show a toast. The request
 * header combines the server fields from ConstantServer with the serial, name and password bytes
 * given to the constructor, plus a command number written by int2bytes.
 */
package com.renrivik.administrator.addtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renrivik.administrator.chomeprotocol.SocketServer;
import com.renrivik.administrator.chomeyun.Device;
import com.renrivik.administrator.chomeyun.DeviceEditDialog;
import com.renrivik.administrator.chomeyun.R;
import com.renrivik.administrator.chomeyun.TimingControl;
import com.renrivik.administrator.constant.ConstantServer;

public class AddPopWindow extends PopupWindow {

	private View conentView;
	/**
	 * Holds the dialog opened by the second entry so its submit listener can read the fields and
	 * dismiss it; it is replaced on each click.
	 */
	private DeviceEditDialog dlg;

	/**
	 * Control gates both entries. tag picks the first entry's behaviour: "1" opens timing when
	 * Control is true, "0" shows a not-supported toast, and any other value does nothing.
	 */
	public AddPopWindow( final Activity context,	final	boolean Control, final byte[] headserial,final byte[] name,final byte[] password,final SocketServer chsocketserver,final Device device,final String tag) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.pop_window_setting, null);
		// Width becomes a third of the display width plus 10 pixels, e.g. 1080 gives 370; height
		// wraps the content.
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(w / 3 +10);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Focusable lets the popup take key input; update applies these flags if the window is
		// already showing.
		this.setOutsideTouchable(true);
		this.update();
		// A fully transparent background lets taps outside dismiss the window together with
		// setOutsideTouchable.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);

		/**
		 * 1       添加定时
		 * 2       修改用户名和密码
		 */
		LinearLayout addTaskLayout = (LinearLayout) conentView
				.findViewById(R.id.ll_pop_window_item1);
		LinearLayout teamMemberLayout = (LinearLayout) conentView
				.findViewById(R.id.ll_pop_window_item2);
		addTaskLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing before any branch means the popup is gone whether the action runs or
				// a toast is shown.
				dismiss();
				if (tag.equals("1")){
				if (Control) {
					Intent intent = new Intent();
					intent.setClass(context, TimingControl.class);
					Bundle bundle = new Bundle();
					// The Device is passed as a Serializable extra under the key "DEVICE".
					bundle.putSerializable("DEVICE", device);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "设备密码不正确，无法操作",
							Toast.LENGTH_SHORT).show();
				}
			}
				else if (tag.equals("0")){
					Toast.makeText(context, "该设备不支持定时功能",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		teamMemberLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (Control) {
					// Built from the clicked view's context and started before its submit listener
					// is attached.
					dlg = new DeviceEditDialog(v.getContext());
					dlg.onStartDialog();
					dlg.setSumitListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Checks run in order: name, new password and confirmation must each
							// be non-empty, and the two passwords must match. The first failing
							// check shows its toast, and nothing is sent.
							if (TextUtils.isEmpty(dlg.getName().getText())) {
								Toast.makeText(dlg.getContext(), "请填写新用户名！", Toast.LENGTH_SHORT).show();
							} else if (TextUtils.isEmpty(dlg.getNewPassword().getText())) {
								Toast.makeText(dlg.getContext(), "请填写新密码！", Toast.LENGTH_SHORT).show();
							} else if (TextUtils.isEmpty(dlg.getPassword().getText())) {
								Toast.makeText(dlg.getContext(), "请填写确认密码！", Toast.LENGTH_SHORT).show();
							} else if (!dlg.getNewPassword().getText().toString()
									.equals(dlg.getPassword().getText().toString())) {
								Toast.makeText(dlg.getContext(), "新密码和确认密码不一致！", Toast.LENGTH_SHORT).show();
							} else {
								String username = dlg.getName().getText().toString();
								String newpassword = dlg.getNewPassword().getText().toString();
								// Name and password must each be 4 to 10 characters and at most 20
								// bytes, checked after the empty and match checks, so each fits its
								// 20-byte slot at 136 and 156.
								if (username.length()<4||username.length()>10||username.getBytes().length>20){
									Toast.makeText(dlg.getContext(), "请输入4~10个字符的新用户名", Toast.LENGTH_SHORT).show();
								}
								else if (newpassword.length()<4||newpassword.length()>10||newpassword.getBytes().length>20){
									Toast.makeText(dlg.getContext(), "请输入4~10个字符的新密码", Toast.LENGTH_SHORT).show();
								}

								else {
									// 176-byte request: server serial at 0, WAN IP at 20, WAN port
									// at 36, LAN IP at 45, LAN port at 61, device serial at 70,
									// current name at 90, current password at 110, command at 132,
									// new name at 136, new password at 156. Each copy writes only
									// its own length, so the remaining bytes stay zero.
									byte[] msg = new byte[176];
									System.arraycopy(ConstantServer.Serial.getBytes(), 0, msg, 0, ConstantServer.Serial.length());
									System.arraycopy(ConstantServer.WANIP.getBytes(), 0, msg, 20, ConstantServer.WANIP.length());
									System.arraycopy(ConstantServer.WANPort.getBytes(), 0, msg, 36, ConstantServer.WANPort.length());
									System.arraycopy(ConstantServer.LANIP.getBytes(), 0, msg, 45, ConstantServer.LANIP.length());
									System.arraycopy(ConstantServer.LANPort.getBytes(), 0, msg, 61, ConstantServer.LANPort.length());
									// Copied whole, so headserial and name must be at most 20
									// bytes, and password at most 22, to stay before the command
									// at 132.
									System.arraycopy(headserial, 0, msg, 70, headserial.length);
									System.arraycopy(name, 0, msg, 90, name.length);
									System.arraycopy(password, 0, msg, 110, password.length);
									// Command 19 as four little-endian bytes: 19, 0, 0, 0.
									byte[] tempcmd = int2bytes(19);
									System.arraycopy(tempcmd, 0, msg, 132, tempcmd.length);
									System.arraycopy(username.getBytes(), 0, msg, 136, username.getBytes().length);
									System.arraycopy(newpassword.getBytes(), 0, msg, 156, newpassword.getBytes().length);
									chsocketserver.addSendMsg(176, 56, msg);
									// The dialog closes only after the request is handed over;
									// after any validation toast it stays open for correction.
									dlg.dismiss();
								}
							}
						}
					});
				} else {
					Toast.makeText(context, "设备密码不正确，无法操作",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	/**
	 * Toggles the popup: shows it below parent, shifted right by half the parent's layout width
	 * and down 18 pixels, or dismisses it if already showing.
	 */
	public void showPopupWindow(View parent) {

		if (!this.isShowing()) {
			//弹出位置为所点击按钮的下方
			this.showAsDropDown(parent, parent.getLayoutParams().width/2, 18);

		} else {
			this.dismiss();
		}
	}

	/**
	 * Little-endian, lowest byte first, e.g. 19 gives 0x13 0x00 0x00 0x00 and 0x01020304 gives 04
	 * 03 02 01.
	 */
	private byte[] int2bytes(int n)
	{
		byte[] b = new byte[4];
		b[0] = (byte) (n & 0xff);
		b[1] = (byte) (n >> 8 & 0xff);
		b[2] = (byte) (n >> 16 & 0xff);
		b[3] = (byte) (n >> 24 & 0xff);
		return b;
	}


}
