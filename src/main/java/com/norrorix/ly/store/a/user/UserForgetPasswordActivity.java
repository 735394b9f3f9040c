/*
 * Shows a static forgotten-password layout whose only control is the back view, which closes the
 * screen through Util.closeActivity.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.utils.Util;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description 忘记密码
 * 
 */
public class  UserForgetPasswordActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout mBack_View;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_forget_password);
		
		initUI();
		
		addEventListener();
		
	}
	
	//--------------------------------------------------------------------
	//-#
	//-#生命周期
	//-#
	//--------------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		// Only onResume reports to MobclickAgent here; this class has no onPause override.
		MobclickAgent.onResume(this);
	}
	
	private void initUI() {
		
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		
	}

	private void addEventListener() {

		mBack_View.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped by Util.isFastDoubleClick before the back view is handled.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
				
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
	
}
