/*
 * Shows a dialog that cannot be cancelled, listing share targets in a three-column grid. Each
 * target's icon and label come from matching indexes of two resource arrays. UserShareAdapter
 * receives the dialog, the items, the chapter and the raw labels. onClick handles only the close
 * icon; when mShareType is 2, closing also clears DiyInfo state and closes the hosting activity.
 */
package com.norrorix.ly.store.dialog.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.user.UserShareAdapter;
import com.norrorix.ly.store.bean.ChapterInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.recyclerview.CustomGridLayoutManager;

import java.util.ArrayList;

public class ShareDialog implements View.OnClickListener {
    private Context mContext;
    private TextView mTitle_Text;
    private ImageView mClose_Img;
    private RecyclerView mRecycler_View;
    private LinearLayout mBottom_View, mContinueMake_View;
    private ChapterInfo mChapterInfo;

    private AlertDialog mAlertDialog;
    private ArrayList<UserInfo> mUserList = new ArrayList<>();

    private String[] mArrs;
    /**
     * Only the value 2 changes behaviour, and only when the dialog is closed.
     */
    private int mShareType;

    public ShareDialog(Context context, ChapterInfo chapterInfo, int type) {
        mContext = context;
        mChapterInfo = chapterInfo;
        mShareType = type;

        mAlertDialog = new AlertDialog.Builder(mContext).create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        // Shown before initUI so that the window content set there is kept.
        mAlertDialog.show();

        initUI();
        addEventListener();
        getDatas();
        showUI();
    }

    // 初始化UI
    private void initUI() {
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.layout_share_dialog);

        mTitle_Text = (TextView) window.findViewById(R.id.title_text);
        mClose_Img = (ImageView) window.findViewById(R.id.close_img);
        mRecycler_View = (RecyclerView) window.findViewById(R.id.recycler_view);
        mBottom_View = (LinearLayout) window.findViewById(R.id.bottom_view);
        mContinueMake_View = (LinearLayout) window.findViewById(R.id.continuemake_view);

        // The bottom section starts hidden, and nothing in this class shows it again.
        mBottom_View.setVisibility(View.GONE);
    }

    private void addEventListener() {
        mClose_Img.setOnClickListener(this);
        mContinueMake_View.setOnClickListener(this);
    }

    /**
     * 设置标题
     */
    public void setTitle(int resId) {
        mTitle_Text.setText(resId);
    }

    // 初始化数据
    private void getDatas() {
        TypedArray typedArray = mContext.getResources().obtainTypedArray(R.array.select_share_icons);
        // Kept as a field because the adapter receives the label array along with the items.
        mArrs = mContext.getResources().getStringArray(R.array.select_share_items);
        for (int i = 0; i < mArrs.length; i++) {
            UserInfo userInfo = new UserInfo();
            userInfo.mDrawable = typedArray.getResourceId(i, 0);
            userInfo.mResId = mArrs[i];
            mUserList.add(userInfo);
        }
    }

    // 显示UI
    private void showUI() {
        mRecycler_View.setAdapter(new UserShareAdapter(mContext, mAlertDialog, mUserList, mChapterInfo, mArrs));
        // Three columns, so six targets fill two rows.
        mRecycler_View.setLayoutManager(new CustomGridLayoutManager(mContext, 3));
    }

    @Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.close_img:
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                    // Nulling the dialog makes a second close tap skip the dismiss branch, while
                    // the type 2 cleanup below still runs.
                    mAlertDialog = null;
                }
                // For type 2, the DiyInfo activity list and stored messages are cleared before the
                // current activity is closed through Util.
                if (mShareType == 2) {
                    DiyInfo.clearmActivityList();
                    DiyInfo.clearAllMessage(mContext);
                    Util.closeActivity(mContext);
                }
                break;
        }
    }
}
