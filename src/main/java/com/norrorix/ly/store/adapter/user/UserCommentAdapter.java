/*
 * Lists the comments on one work, showing each commenter's avatar, nickname, time and text.
 * Replies are shown as a prefix, the replied-to nickname and the content, with the nickname as a
 * red tappable link to that user's page. Tapping an avatar opens that user's page. Tapping a
 * comment row asks the host, through OpenWriteCommentFilter, to close its comment input, and then
 * shows a bottom menu; the menu's reply, copy, delete and cancel buttons come back to the same
 * listener class. Deleting posts the comment id to the server and, once a response arrives,
 * removes the comment from the shared list and refreshes.
 */
package com.norrorix.ly.store.adapter.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.a.user.UserChapterActivity;
import com.norrorix.ly.store.bean.CommentInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.date.DateUtil;
import com.norrorix.ly.store.view.imageview.CircleImageView;
import com.norrorix.ly.store.view.popup.SelectMenuBottomPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class UserCommentAdapter extends RecyclerView.Adapter<UserCommentAdapter.MyViewHolder> {

    /**
     * Request tag built from the creation time in milliseconds and attached to every delete
     * request this adapter sends.
     */
    private final String mTAG = System.currentTimeMillis() + "";

    private Context mContext;
    private ArrayList<CommentInfo> mCommentList = new ArrayList<>();
    private LayoutInflater mInflater;

    /**
     * Author of the work; the constructor compares it with the logged-in user to set mIsUserWork.
     */
    private int mWorkUserId;
    private int mIsUserWork;//1:是,2:不是
    /**
     * Logged-in user id, read once in the constructor and compared with each comment's author when
     * a menu is opened.
     */
    private int mUserId;

    private DisplayImageOptions mUserOptions;
    private OpenWriteCommentFilter mFilter;

    /**
     * Popup opened by the last tap on a comment row; the menu-button cases dismiss this instance.
     */
    private SelectMenuBottomPopupWindow mWindow;

    public UserCommentAdapter(Context context, OpenWriteCommentFilter filter, ArrayList<CommentInfo> commentList, int workUserId) {
        mContext = context;
        mFilter = filter;
        mCommentList = commentList;
        mInflater = LayoutInflater.from(mContext);
        mUserId = Util.getLoginUserId(mContext);
        mWorkUserId = workUserId;
        // For example, logged-in id 12 and work author 12 give 1, and any other author id gives 2.
        mIsUserWork = mUserId == mWorkUserId ? 1 : 2;

        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.ic_user_before_loading,true,true,false, ImageScaleType.IN_SAMPLE_INT,0);
    }

    @Override
    public int getItemCount() {
        return mCommentList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_user_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final CommentInfo commentInfo = mCommentList.get(position);

        // Only valid avatar URLs are loaded; otherwise the view is reset to the placeholder.
        if (Util.isAvailableImgUrl(commentInfo.mUserAvatarImgPath)) {
            ImageLoader.getInstance().displayImage(commentInfo.mUserAvatarImgPath, holder.mUser_Img, mUserOptions);
        } else {
            // Cancelling any pending load keeps a recycled holder from later receiving the
            // previous row's avatar.
            ImageLoader.getInstance().cancelDisplayTask(holder.mUser_Img);
            holder.mUser_Img.setImageResource(R.drawable.ic_user_before_loading);
        }

        holder.mName_Text.setText(commentInfo.mUserNickname);
        holder.mTime_text.setText(DateUtil.chuliTime(commentInfo.mCommentTime));

        // A parent id of 0 marks a top-level comment shown as plain text. Any other value marks a
        // reply, whose span needs LinkMovementMethod so that taps reach the nickname link.
        if (commentInfo.mParentCommentId == 0) {
            holder.mCommentContent_Text.setText(commentInfo.mContent);
        } else {
            holder.mCommentContent_Text.setText(getClickableSpan(commentInfo));
            holder.mCommentContent_Text.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // position is captured at bind time; deleteComment receives it but removes the comment by
        // object.
        holder.mUser_Img.setOnClickListener(new MyOnClickListener(commentInfo, position));
        holder.mReplay_View.setOnClickListener(new MyOnClickListener(commentInfo, position));
    }

    /**
     * Any response string is taken as success; the deleted comment is removed locally.
     */
    private void deleteComment(final CommentInfo commentinfo, final int position) {
        HashMap<String, String> map = DiyInfo.getHashMap(mContext);
        // The request carries the common parameters from DiyInfo.getHashMap plus the comment id
        // under "commentid".
        map.put("commentid", String.valueOf(commentinfo.mWorkCommentId));
        String url = "http://api.example:8080/app/json/deletecomment";

        OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                // The comment itself is removed, wherever it sits in the list now.
                mCommentList.remove(commentinfo);
                // notifyDataSetChanged rebinds every row, so each row gets listeners with its new
                // position.
                notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e) {
                // On failure the exception text is shown and the list is left unchanged.
                Util.toastMessage(mContext, e.toString());
            }
        });
    }

    private SpannableString getClickableSpan(CommentInfo commentInfo) {
        SpannableString spanableInfo = new SpannableString("回复" + commentInfo.mToUserNickname + ":" + commentInfo.mContent);
        // the nickname starts right after the two-character prefix
        int start = 2;
        // Span ends are exclusive, so a nickname "Ann" gives start 2 and end 5, covering exactly
        // those three characters.
        int end = 2 + commentInfo.mToUserNickname.length();
        spanableInfo.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the coloured nickname opens the replied-to user's page through Clickable.
        spanableInfo.setSpan(new Clickable(commentInfo.mToUserId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    private void startActivityOnclickListener(int userId) {
        Intent intent = new Intent();
        intent.setClass(mContext, UserChapterActivity.class);
        intent.putExtra("userId", userId);
        mContext.startActivity(intent);
        Util.openActivity(mContext);
    }

    /**
     * ClickableSpan already declares onClick(View), so one method satisfies both it and
     * View.OnClickListener.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private int userId;

        public Clickable(int userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            startActivityOnclickListener(userId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Not calling super skips the default link styling, so the nickname keeps the red
            // colour from its ForegroundColorSpan and has no underline.
            ds.setUnderlineText(false);
        }
    }

    private class MyOnClickListener implements View.OnClickListener {

        private CommentInfo commentInfo;
        private int position;

        public MyOnClickListener(CommentInfo commentInfo, int position) {
            this.commentInfo = commentInfo;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks that Util.isFastDoubleClick reports as too quick do nothing.
            if (Util.isFastDoubleClick()) {
            } else {
                switch (v.getId()) {
                    case R.id.user_img:
                        startActivityOnclickListener(commentInfo.mUserId);
                        break;
                    case R.id.replay_view:
                        // The host closes its comment input before the menu appears.
                        mFilter.closeComment();
                        // The popup gets 1 if the viewer wrote this comment, otherwise 2, plus
                        // mIsUserWork. A new listener for the same comment handles the menu
                        // buttons, so their ids reach the later cases of this switch.
                        mWindow = new SelectMenuBottomPopupWindow(mContext, commentInfo.mUserId == mUserId ? 1 : 2, mIsUserWork, new MyOnClickListener(commentInfo, position));
                        mWindow.show();
                        break;
                    case R.id.menu_reply_btn:
                        mWindow.dismiss();
                        // Reply passes mWorkCommentId as both the parent id and userCommentId,
                        // with the commenter's id and nickname as the reply target.
                        mFilter.openWriteComment(commentInfo.mWorkCommentId, commentInfo.mUserId, commentInfo.mWorkCommentId, commentInfo.mUserNickname);
                        break;
                    case R.id.menu_copy_btn:
                        mWindow.dismiss();
                        // Uses the text-only android.text.ClipboardManager to place the comment's
                        // plain content on the clipboard.
                        ClipboardManager copy = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        copy.setText(commentInfo.mContent);
                        break;
                    case R.id.menu_delete_btn:
                        mWindow.dismiss();
                        deleteComment(commentInfo, position);
                        break;
                    case R.id.menu_cancel_btn:
                        mWindow.dismiss();
                        break;
                }
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout mReplay_View;
        public CircleImageView mUser_Img;
        public TextView mName_Text;
        public TextView mTime_text;
        public TextView mCommentContent_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mReplay_View = (LinearLayout) itemView.findViewById(R.id.replay_view);
            mUser_Img = (CircleImageView) itemView.findViewById(R.id.user_img);
            mName_Text = (TextView) itemView.findViewById(R.id.name_text);
            mTime_text = (TextView) itemView.findViewById(R.id.time_text);
            mCommentContent_Text = (TextView) itemView.findViewById(R.id.commentcontent_text);
        }
    }

    /**
     * Implemented by the host screen that owns the comment input, which this adapter closes and
     * opens on the user's behalf.
     */
    public interface OpenWriteCommentFilter {
        void closeComment();

        void openWriteComment(int fatherCommentid, int touserid, int userCommentId, String tousername);
    }
}
