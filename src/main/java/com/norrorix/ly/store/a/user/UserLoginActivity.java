/*
 * Login screen that reads an account and password, rejects empty input with a toast, and starts an
 * AuthLoginThread with the two strings. The activity also implements LoginCustomFilter, so a
 * successful login arrives in loginSuccess, which passes the UserInfo to Util.isNeedOpenActivity
 * and then finishes the screen. The help and forgot-password views open their own activities. Back
 * goes through Util.closeActivity.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.thread.user.AuthLoginThread;
import com.umeng.analytics.MobclickAgent;

public class UserLoginActivity extends Activity implements View.OnClickListener, AuthLoginThread.LoginCustomFilter {

	private RelativeLayout mBack_View;
	private RelativeLayout mHelp_View;
	private TextView mTitle_Text;
	private EditText mAccount_Edit;
	private EditText mPwd_Edit;
	private Button mLogin_Btn;
	private TextView mForgetPassword_Text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);

		initUI();

		addEventListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		mBack_View = (RelativeLayout) this.findViewById(R.id.back_view);
		mHelp_View = (RelativeLayout) this.findViewById(R.id.help_view);
		mHelp_View.setVisibility(View.VISIBLE);
		mTitle_Text = (TextView) this.findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_account_login_str);
		
		mAccount_Edit = (EditText) this.findViewById(R.id.account_edit);
		mPwd_Edit = (EditText) this.findViewById(R.id.password_edit);
		mLogin_Btn = (Button) this.findViewById(R.id.login_btn);
		mForgetPassword_Text = (TextView) this.findViewById(R.id.forgetpassword_text);
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mHelp_View.setOnClickListener(this);
		mLogin_Btn.setOnClickListener(this);
		mForgetPassword_Text.setOnClickListener(this);
	}

	/**
	 * LoginCustomFilter callback. finish() runs only after Util.isNeedOpenActivity has been given
	 * the logged-in UserInfo, so the login screen leaves the back stack after that call returns.
	 */
	@Override
	public void loginSuccess(UserInfo info) {
		Util.isNeedOpenActivity(this, info);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Util.isFastDoubleClick can report a tap as too close to the previous one, and such taps
		// are dropped. This stops a quick double tap from, for example, starting two login
		// threads.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
				
			case R.id.help_view:
				Intent intent = new Intent(this, UserHelpActivity.class);
				startActivity(intent);
				Util.openActivity(this);
				break;
				
			case R.id.login_btn:
				String account = mAccount_Edit.getText().toString();
				String pwd = mPwd_Edit.getText().toString();

				// Only zero-length strings are rejected here. A value made of spaces passes to the
				// login thread unchanged.
				if (account.length() == 0 || pwd.length() == 0) {
					Util.toastDialogMessage(this, R.string.jm_check_account_or_password_is_null_str);
					return;
				}

				Util.hideSoftInputView(this);// 隐藏软键盘
				
				// The activity is passed as both of the first two arguments. Because it implements
				// LoginCustomFilter, it is where loginSuccess is delivered.
				new AuthLoginThread(this, this, null, null, null, null, account, pwd, 4).start();
				break;
				
			case R.id.forgetpassword_text:
				Intent fGPWActivity = new Intent(this, UserForgetPasswordActivity.class);
				
				startActivity(fGPWActivity);
				Util.openActivity(this);
				break;
			}
		}
	}

	/**
	 * The hardware back key and the header back view both end here, closing through
	 * Util.closeActivity instead of the default behaviour.
	 */
	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
}
