/*
 * Hosts a three-image bottom bar that swaps the main_content container between a MyDevices
 * fragment, a MessageActivity fragment and a SystemTarget fragment. onClick maps each image id to
 * a tab index. setCurrentTab marks only that image as selected and replaces the container's
 * fragment. The first two fragments are created once in onCreate and reused on every switch, while
 * a new SystemTarget is made each time. The first back press opens MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package com.renrivik.administrator.chomeyun;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.renrivik.administrator.message.MessageActivity;

import java.util.ArrayList;
import java.util.List;

public class DevicesShow extends Activity implements View.OnClickListener {
	
    private ImageView mDevicesImageView,mMessageImageView,mSystemImageView;

	/**
	 * Index order matches the tab numbers used by setCurrentTab and onClick: 0 devices, 1
	 * messages, 2 SystemTarget.
	 */
	private List<ImageView> mImageViewList = new ArrayList<ImageView>(); 
	private MyDevices mydevices = null;
    private MessageActivity messageactivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicesshow);
	        
        mDevicesImageView=(ImageView)  findViewById(R.id.wx_imgv);
        mMessageImageView=(ImageView)   findViewById(R.id.fx_imgv);
        mSystemImageView=(ImageView)  findViewById(R.id.wo_imgv);
        
        mImageViewList.add(mDevicesImageView);
        mImageViewList.add(mMessageImageView);
        mImageViewList.add(mSystemImageView);

        mDevicesImageView.setOnClickListener(this);
        mMessageImageView.setOnClickListener(this);
        mSystemImageView.setOnClickListener(this);
        
        mydevices = new MyDevices();
        messageactivity = new MessageActivity();
        // Opens on tab 0, so the device list is the first fragment shown.
        setCurrentTab(0);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
    		Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
        // Returns false in every case, even after handling back.
        return false;
    }
    

    private void setCurrentTab(int c) {
        //遍历imageview集合，改变bottombar中图片的状态
        for (int i = 0; i < 3; i++) { 
                if (i == c) {
                        mImageViewList.get(i).setSelected(true);
                } else {
                        mImageViewList.get(i).setSelected(false);
                }
        }
        if(c==0){
        	 //使用FragmentManager获取FragmentTransaction，通过这个来进入更换Fragment 
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            
            transaction.replace(R.id.main_content, mydevices);
            
            // Every switch, including the first one from onCreate, is added to the back stack.
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else if(c==1){
	        //使用FragmentManager获取FragmentTransaction，通过这个来进入更换Fragment 
	        FragmentManager fragmentManager = getFragmentManager();
	        FragmentTransaction transaction = fragmentManager.beginTransaction();
	        
	        transaction.replace(R.id.main_content, messageactivity);
	        
	        transaction.addToBackStack(null);
	        transaction.commit();
        }else if(c==2){
        	
            // 创建fragment的实例 
            SystemTarget systemtarget = new SystemTarget();
	        //使用FragmentManager获取FragmentTransaction，通过这个来进入更换Fragment 
	        FragmentManager fragmentManager = getFragmentManager();
	        FragmentTransaction transaction = fragmentManager.beginTransaction();
	        
	        transaction.replace(R.id.main_content,systemtarget);
	        
	        transaction.addToBackStack(null);
	        transaction.commit();
	    }
		 	
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wx_imgv: 
			        setCurrentTab(0);
			        break;
			case R.id.fx_imgv:
			        setCurrentTab(1);
			        break;
			case R.id.wo_imgv:
			        setCurrentTab(2);
			        break;
			// Clicks from any other view are ignored.
			default:
			        break;
     }
	}
	
}
