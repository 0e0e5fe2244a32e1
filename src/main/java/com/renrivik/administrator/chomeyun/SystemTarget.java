/*
 * Shows a settings list of five fixed rows and routes taps by position. Row 0 opens
 * ModifyActivity, row 3 opens a feedback dialog and row 4 opens HelpActivity. Rows 1 and 2 only
 * display the version and owner name. Row data is built in onActivityCreated from a string table,
 * turned into beans by getData and shown through SystemSettingViewAdapter. Feedback is sent on a
 * worker thread whose result, 0 or -1, goes to a main-thread Handler for a toast; itemChecked
 * stores a checkbox state under "remember" in the default SharedPreferences.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renrivik.administrator.constant.Constant;
import com.renrivik.administrator.message.MyAlertDialog;
import com.renrivik.administrator.message.bean.SystemSettingBean;

import java.util.ArrayList;
import java.util.List;

public class SystemTarget extends Fragment implements OnItemCheckedListioner {
    private static final String TAG = SystemTarget.class.getName();

    private View view;
    private MyAlertDialog dlg;

    public SystemTarget() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view =inflater.inflate(R.layout.system_target,null);
        return view;
    }
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //listview list init
        String[][] titles = {
                {"修改登录密码", "点击修改登录密码", "true", View.INVISIBLE + ""},
                {"软件版本", Constant.systemversion, "true", View.INVISIBLE + ""},
                {"版权所有", Constant.companyname, "true", View.INVISIBLE + ""},
                {"意见反馈", "点击意见反馈", "true", View.INVISIBLE + ""},
                {"帮助", "点击查看使用说明", "true", View.INVISIBLE + ""},
                };




        // Created on the main thread inside onActivityCreated, so the toasts run there; what 0
        // means sent, and any other value means failed.
        Handler  handler = new Handler(){
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Toast.makeText(view.getContext(), "发送成功，谢谢您", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(view.getContext(), "发送失败", Toast.LENGTH_SHORT).show();
                }
            }

        };

        List<SystemSettingBean> list =getData(titles);
        ListView mListView1 = (ListView)view.findViewById(R.id.listview1);
        SystemSettingViewAdapter adapter1 = new SystemSettingViewAdapter(view.getContext(), list);
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), ModifyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (position == 3) {

                    // The dialog is started before the listener object is built, because that
                    // object looks up its edit field from the dialog when it is created.
                    dlg= new MyAlertDialog(view.getContext());
                    dlg.onStartDialog();

                    dlg.setSumitListener(new View.OnClickListener() {
                        EditText edit = (EditText) dlg.findViewById(R.id.anyfish_dialog_et_input);

                        @Override
                        public void onClick(View v) {

                            new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    // Stays -1 unless sendFeedback returns true; the text is sent
                                    // together with the phone number from Constant.LOGIN_USER.
                                    int ret = -1;
                                    if (RemoteDB.sendFeedback(edit.getText().toString(), Constant.LOGIN_USER.getPhone())) {
                                        ret = 0;
                                    }
                                    handler.sendEmptyMessage(ret);

                                }
                            }).start();

                            // The dialog closes at once without waiting for the send; the result
                            // arrives later as a toast.
                            dlg.dismiss();
                        }
                    });

                }else if (position == 4) {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), HelpActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }


        });
        mListView1.setAdapter(adapter1);
    }

    private List<SystemSettingBean> getData(String[][] titles) {
        List<SystemSettingBean> list = new ArrayList<SystemSettingBean>();
        SystemSettingBean bean;
        // Each inner iteration consumes four cells: j is advanced three times in the body and once
        // by the loop. So a four-cell row gives one bean, and for row 2 j ends at 3, making the id
        // "23". Each row must hold a multiple of four cells, or the index runs past the row.
        for (int i = 0; i < titles.length; i++) {
            for (int j = 0; j < titles[i].length; j++) {
                bean = new SystemSettingBean();
                bean.setTitle(titles[i][j++]);
                bean.setTitle_hint(titles[i][j++]);
                bean.setIsChecked((Boolean.parseBoolean(titles[i][j++])));
                bean.setCb_visible(Integer.parseInt(titles[i][j]));
                bean.setId((i) + "" + j);
                list.add(bean);
            }
        }
        return list;
    }
    public void itemChecked(View view, boolean isChecked) {

        // A change reported on the row layout is redirected to its checkbox, so the tag read below
        // is the bean id.
        if (view instanceof RelativeLayout) {
            view = view.findViewById(R.id.check_title);
        }
        // Views without a tag are ignored; otherwise only the "remember" boolean is saved.
        Object cont_id_freeze = view.getTag();
        if (cont_id_freeze != null) {
            //  isChecked 为 checked 的开关
            //只是改变值，没有 执行具体 的功能

            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(view.getContext());
            SharedPreferences.Editor localEditor = settings.edit();
            localEditor.putBoolean("remember", isChecked);
            // commit() writes synchronously on the calling thread.
            localEditor.commit();

        }

    }
}
