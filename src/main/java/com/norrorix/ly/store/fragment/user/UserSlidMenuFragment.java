/*
 * Builds the side-menu panel: on view creation it wires the header and exit-login clicks, fills
 * the menu rows from two parallel resource arrays, and shows the user found by the stored login
 * id. isLogin is the one place that redraws the header. It is reached from onCreateView, from
 * Util.isNeedOpenActivity through the static instance after a login, and from exitLoginSuccess
 * after ExitLoginThread logs out. The instance is published in onCreateView and withdrawn in
 * onDestroyView.
 */
package com.norrorix.ly.store.fragment.user;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.user.UserSlidMenuAdapter;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.db.UserDao;
import com.norrorix.ly.store.dialog.user.LoginDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.date.DateUtil;
import com.norrorix.ly.store.utils.thread.user.ExitLoginThread;
import com.norrorix.ly.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 侧滑菜单：登录用户的头像、昵称和VIP状态（未登录时为登录提示），菜单各行，退出登录
 */
public class UserSlidMenuFragment extends Fragment implements View.OnClickListener, ExitLoginThread.ExitLoginCustomFilter {

	private static UserSlidMenuFragment mIntance;

	public static UserSlidMenuFragment getIntance() {
		return mIntance;
	}

	private CircleImageView mUser_Img;
	private TextView mName_Text, mExitLogin_View;
	private ImageView mVip_Img;
	private UserInfo mUserInfo;
	private DisplayImageOptions mOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mIntance = this;
		View view = inflater.inflate(R.layout.layout_user_slidmenu_fragment, container, false);
		mUser_Img = (CircleImageView) view.findViewById(R.id.user_img);
		mName_Text = (TextView) view.findViewById(R.id.name_text);
		mVip_Img = (ImageView) view.findViewById(R.id.vip_img);
		mExitLogin_View = (TextView) view.findViewById(R.id.exitlogin_view);
		view.findViewById(R.id.user_view).setOnClickListener(this);
		mExitLogin_View.setOnClickListener(this);
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.ic_user_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);

		String[] arrs = getResources().getStringArray(R.array.slidmenu_items);
		TypedArray icons = getResources().obtainTypedArray(R.array.slidmenu_icons);
		ArrayList<UserInfo> rows = new ArrayList<UserInfo>();
		// UserInfo is reused as a row holder: mResId carries the label text and mDrawable the
		// icon's resource id from slidmenu_icons at the same index, or 0 when that array is
		// shorter.
		for (int i = 0; i < arrs.length; i++) {
			UserInfo row = new UserInfo();
			row.mResId = arrs[i];
			row.mDrawable = icons.getResourceId(i, 0);
			rows.add(row);
		}
		// The TypedArray must be recycled once all ids are read, and none are read after this.
		icons.recycle();
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(new UserSlidMenuAdapter(getActivity(), rows, arrs));

		isLogin(UserDao.getInstan(getActivity()).getUserByUserId(Util.getLoginUserId(getActivity())));
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared only when it still points at this fragment, so a newer instance that has already
		// registered itself is not wiped.
		if (mIntance == this) {
			mIntance = null;
		}
	}

	/**
	 * 显示登录用户（mUserId 为 0 时显示登录提示）
	 */
	public void isLogin(UserInfo userInfo) {
		mUserInfo = userInfo;
		// Before onCreateView has run the views are null, so only the user is stored and nothing
		// is drawn.
		if (mName_Text == null) {
			return;
		}
		// A null user and a user with mUserId of 0 or below both get the logged-out header.
		boolean login = userInfo != null && userInfo.mUserId > 0;
		if (login) {
			mName_Text.setText(Util.getDefaultName(getActivity(), userInfo.mName));
			ImageLoader.getInstance().displayImage(userInfo.mAvatarImage, mUser_Img, mOptions);
		} else {
			mName_Text.setText(R.string.jm_click_login_str);
			mUser_Img.setImageResource(R.drawable.ic_user_before_loading);
		}
		// The VIP badge needs a logged-in user with mTotalTime above 0 and a non-empty result from
		// DateUtil.isDeadTime for mDeadLine; the exit button depends on login alone.
		boolean vip = login && userInfo.mTotalTime > 0 && !DateUtil.isDeadTime(getActivity(), userInfo.mDeadLine).equals("");
		mVip_Img.setVisibility(vip ? View.VISIBLE : View.GONE);
		mExitLogin_View.setVisibility(login ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Taps within 500 ms of the last accepted tap anywhere in the app are dropped, because
		// Util keeps one shared timestamp.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.user_view:
				if (!Util.isAlreadyLogin(getActivity())) {
					new LoginDialog(getActivity());
				}
				break;
			case R.id.exitlogin_view:
				// mUserInfo is the user last passed to isLogin; when the thread reports success,
				// exitLoginSuccess redraws the logged-out header.
				new ExitLoginThread(getActivity(), this, mUserInfo).start();
				break;
		}
	}

	@Override
	public void exitLoginSuccess() {
		isLogin(null);
	}
}
