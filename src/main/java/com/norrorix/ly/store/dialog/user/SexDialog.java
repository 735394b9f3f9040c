/*
 * Shows a cancellable dialog that lists sex choices in a RecyclerView. Each item is built from the
 * same index of three resource arrays: colors, backgrounds and labels. The adapter receives the
 * dialog, the caller's TextView and the item list.
 */
package com.norrorix.ly.store.dialog.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.user.UserSexChooseAdapter;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.utils.recyclerview.WrapLinearLayoutManager;

import java.util.ArrayList;

/**
 * 用户性别选择对话框
 */
public class SexDialog {
    private Context mContext;
    private TextView mSex_Text;
    private RecyclerView mRecycler_View;
    private AlertDialog mAlertDialog;

    private ArrayList<UserInfo> mUserList = new ArrayList<>();

    public SexDialog(Context context, TextView sex_Text) {
        mContext = context;
        mSex_Text = sex_Text;

        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        // Shown before initUI so that the custom content is not replaced when the dialog first
        // appears.
        mAlertDialog.show();

        initUI();
        getDatas();
        showUI();
    }

    // 初始化UI
    private void initUI() {
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_sex_dialog);

        mRecycler_View = (RecyclerView) window.findViewById(R.id.recycler_view);
    }

    // 初始化性别数据
    private void getDatas() {
        // Item i takes color i, background i and label i. The loop runs over the label array, so
        // its length sets the item count, and an entry that is not a resource gives id 0.
        TypedArray typedArray = mContext.getResources().obtainTypedArray(R.array.select_sex_colors);
        TypedArray bgTypedArray = mContext.getResources().obtainTypedArray(R.array.select_sex_backgrounds);
        String[] arrs = mContext.getResources().getStringArray(R.array.select_sex_items);
        for (int i = 0; i < arrs.length; i++) {
            UserInfo userInfo = new UserInfo();
            userInfo.mColor = typedArray.getResourceId(i, 0);
            userInfo.mBackGround = bgTypedArray.getResourceId(i, 0);
            userInfo.mResId = arrs[i];
            mUserList.add(userInfo);
        }
    }

    // 显示UI
    private void showUI() {
        // The list is complete before the adapter is created, because getDatas runs first in the
        // constructor.
        mRecycler_View.setAdapter(new UserSexChooseAdapter(mContext, mAlertDialog, mSex_Text, mUserList));
        mRecycler_View.setLayoutManager(new WrapLinearLayoutManager(mContext));
    }
}
