/*
 * A bottom-anchored, full-width dialog offering copy, delete, reply and cancel for a comment.
 * Which buttons show depends on the comment and work types given at construction. All four buttons
 * share the caller's click listener, which has to tell them apart by view id. A release above the
 * menu panel dismisses the dialog.
 */
package com.norrorix.ly.store.view.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.norrorix.ly.store.R;

public class SelectMenuBottomPopupWindow extends Dialog {
	
	private int mCommentType;
	private int mWorkType;//作品类型
	private View mMenuView;
	private Context mContext;
	private View.OnClickListener mClickListener;
	
	private Button mMenu_Copy_Btn;
	private Button mMenu_Delete_Btn;
	private Button mMenu_Cancel_Btn;
	private Button mMenu_Reply_Btn;

	public SelectMenuBottomPopupWindow(Context context, int commentType,int worktype,View.OnClickListener clickListener) {
		super(context, R.style.dialog_button);
		mContext = context;
		mCommentType = commentType;
		mWorkType=worktype;
		mClickListener=clickListener;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_menu_bottom_popup, null);
		setContentView(mMenuView);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Popup_Animation_From_Bottom);
		setCanceledOnTouchOutside(true);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wl);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touch y is in mMenuView's coordinates and is compared with the top of
				// pop_layout, so only a release in the space above the panel closes the dialog.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch on the root view is consumed, including touches that do not dismiss.
				return true;
			}
		});
		initUI();
		addEventListener();
	}

	private void initUI() {
		mMenu_Copy_Btn = (Button) mMenuView.findViewById(R.id.menu_copy_btn);
		mMenu_Delete_Btn = (Button) mMenuView.findViewById(R.id.menu_delete_btn);
		mMenu_Cancel_Btn = (Button) mMenuView.findViewById(R.id.menu_cancel_btn);
		mMenu_Reply_Btn = (Button) mMenuView.findViewById(R.id.menu_reply_btn);
		
		mMenu_Copy_Btn.setVisibility(View.VISIBLE);
		
		// Copy always shows. commentType 1 shows delete and hides reply. Any other type shows
		// reply, and shows delete too only when mWorkType is 1; for example, commentType 2 with
		// worktype 0 gives copy and reply. Cancel keeps its layout visibility.
		if(mCommentType==1){
			mMenu_Delete_Btn.setVisibility(View.VISIBLE);
			mMenu_Reply_Btn.setVisibility(View.GONE);
		}else{
			mMenu_Reply_Btn.setVisibility(View.VISIBLE);
			if(mWorkType==1){
				mMenu_Delete_Btn.setVisibility(View.VISIBLE);
			}else{
				mMenu_Delete_Btn.setVisibility(View.GONE);
			}
		}
	}

	private void addEventListener() {
		mMenu_Copy_Btn.setOnClickListener(mClickListener);
		mMenu_Delete_Btn.setOnClickListener(mClickListener);
		mMenu_Cancel_Btn.setOnClickListener(mClickListener);
		mMenu_Reply_Btn.setOnClickListener(mClickListener);
	}
}
