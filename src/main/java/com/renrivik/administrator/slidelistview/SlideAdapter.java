/*
 * Device list adapter: it gives SlideRowAdapter three texts for each Device, which are the alias,
 * the serial and a state word. The two empty interfaces give the edit and delete handlers separate
 * types.
 */
package com.renrivik.administrator.slidelistview;

import android.content.Context;

import com.renrivik.administrator.chomeyun.Device;

import java.util.ArrayList;

/**
 * 设备列表适配器：别名、设备号、状态，以及编辑和删除按钮
 */
public class SlideAdapter extends SlideRowAdapter<Device> {
	public SlideAdapter(Context context, ArrayList<Device> devices, MyEditClickListener editListener,
			MyDeleteClickListener deleteListener) {
		super(context, devices, editListener, deleteListener);
	}

	String[] texts(Device d) {
		//online 0 登录中 1 离线 2 开 3 关；check 2 密码错误
		String state = d.check == 2 ? "密码错误" : new String[]{"登录中", "离线", "开", "关"}[d.online];
		return new String[]{d.byname, d.serialnumber, state};
	}

	public interface MyEditClickListener extends RowClickListener {
	}

	public interface MyDeleteClickListener extends RowClickListener {
	}
}
