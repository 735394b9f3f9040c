/*
 * Click handler for the text panel's done button. It writes the EditText text into engine local
 * storage, triggers the engine, hides the keyboard, then messages the handler. The storage writes
 * come before callCocos so the engine reads the new text.
 */
package com.norrorix.ly.store.utils.diy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norrorix.ly.store.a.diy.ControlPSActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 * 文字设置面板“完成”按钮（complish_button）：把输入的文字交给引擎，收起键盘，并通知
 * ControlPSActivity 文字设置完成（SET_TEXT_FINISH）。
 */
public class InputTextListener implements View.OnClickListener {

	private EditText mEditText;
	private Activity mActivity;
	private Handler mHandler;

	public InputTextListener(EditText editText, Activity activity, Handler handler) {
		this.mEditText = editText;
		this.mActivity = activity;
		this.mHandler = handler;
	}

	@Override
	public void onClick(View v) {
		String text = mEditText.getText().toString();
		// 与其他组件操作相同的做法：what 指明动作，引擎随后读取 text
		Cocos2dxLocalStorage.init("jsb.sqlite", "data");
		Cocos2dxLocalStorage.setItem("what", "settext");
		Cocos2dxLocalStorage.setItem("text", text);
		Cocos2dxHelper.callCocos();

		InputMethodManager manager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService may return null, in which case the keyboard is simply left as it is.
		if (manager != null) {
			manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
		// With a null handler the text is still sent and the keyboard hidden; only the finish
		// message is skipped.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(ControlPSActivity.SET_TEXT_FINISH);
		}
	}
}
