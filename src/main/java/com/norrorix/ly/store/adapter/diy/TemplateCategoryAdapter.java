/*
 * Shows template categories as a three-column grid of name cells; tapping a name posts a query for
 * that category's templates and hands a new ImageCategoryPopupView to the
 * ReverseImageCategoryWindowFilter callback. The constructor fixes the cell size and the query
 * settings (mFromType, mFlag, mImgCount). Each holder keeps its own fetched template list and an
 * mIsLoad flag. onBindViewHolder resets both, so a fetched list is reused only while the holder
 * stays bound to the same position.
 */
package com.norrorix.ly.store.adapter.diy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.view.popup.ImageCategoryPopupView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCategoryAdapter extends RecyclerView.Adapter<TemplateCategoryAdapter.MyViewHolder> {

    /**
     * A timestamp string taken when the adapter is built, attached as the OkHttp tag to every
     * request this instance sends.
     */
    private final String mTAG = System.currentTimeMillis() + "";
    private Context mContext;
    private ArrayList<HashMap<String, String>> mTemplateCategorys = new ArrayList<>();
    /**
     * Comes from the constructor's mNeedBorder and is sent as "flag" only when mFromType is not 0.
     */
    private int mFlag;
    private int mImgCount;
    private int mLine,mViewHight,mViewWidth;
    private LayoutInflater mInflater;
    private ImageCategoryPopupView.ChooseActionFilter mChooseFilter;
    /**
     * Only 0 is tested; any other value selects the second endpoint and adds the "flag" parameter.
     */
    private int mFromType;//0为大场景模板类型，1为小场景模板类型
    private ReverseImageCategoryWindowFilter reverseImageCategoryWindowFilter;

    public interface ReverseImageCategoryWindowFilter{
        void reverseImageCategoryWindow(ImageCategoryPopupView pop);
    }

    public TemplateCategoryAdapter(Context mContext, ImageCategoryPopupView.ChooseActionFilter mChooseFilter, int mFromType, int mNeedBorder, int mImgCount, ArrayList<HashMap<String, String>> mTemplateCategorys,ReverseImageCategoryWindowFilter reverseImageCategoryWindowFilter) {
        this.mContext = mContext;
        this.mChooseFilter = mChooseFilter;
        this.mFromType = mFromType;
        this.mFlag = mNeedBorder;
        this.mImgCount = mImgCount;
        this.mTemplateCategorys = mTemplateCategorys;
        mInflater = LayoutInflater.from(mContext);
        // Row count is the item count divided by three, rounded up: 7 categories give 7 / 3 = 2,
        // plus 1 for the remainder, so 3 rows. An empty list gives 0.
        mLine = mTemplateCategorys.size() % 3 == 0 ? mTemplateCategorys.size() / 3 : mTemplateCategorys.size() / 3 + 1;
        mViewHight = Util.dip2px(mContext, 50);
        // Integer division makes each cell a whole-pixel third of the screen; a 1080 px wide
        // screen gives 360 px cells.
        mViewWidth = Util.getScreenWidth(mContext)/3;
        this.reverseImageCategoryWindowFilter=reverseImageCategoryWindowFilter;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.layout_image_templatecategory_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RelativeLayout.LayoutParams toplayoutparams = new RelativeLayout.LayoutParams(mViewWidth,mViewHight);
        holder.mCategoryItem_View.setLayoutParams(toplayoutparams);

        // Positions 2, 5, 8 and so on end a row, because (position + 1) is a multiple of 3. For
        // position 5, 6 % 3 == 0, so that cell hides its right divider.
        if ((position+1) % 3 == 0) {
            holder.mRight_View.setVisibility(View.GONE);
        } else {
            holder.mRight_View.setVisibility(View.VISIBLE);
        }
        // Clearing the holder's cache here means the next tap on this cell queries the server for
        // the category now shown.
        holder.mIsLoad = false;
        holder.mTemaplate = new ArrayList<>();
        holder.mTextView.setText(mTemplateCategorys.get(position).get("name"));
        // The listener captures this position and holder, so a tap reads the category that was
        // bound last.
        holder.mTextView.setOnClickListener(new MyOnClickListener(position,holder));
    }

    @Override
    public int getItemCount() {
        return mTemplateCategorys.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public RelativeLayout mCategoryItem_View;
        public View mRight_View,mBottom_View;
        public ArrayList<CategoryInfo> mTemaplate = new ArrayList<>();
        public boolean mIsLoad = false;

        public MyViewHolder(View itemView) {
            super(itemView);
            mCategoryItem_View = (RelativeLayout) itemView.findViewById(R.id.categoryitem_view);
            mTextView = (TextView) itemView.findViewById(R.id.category_tv);
            mRight_View = itemView.findViewById(R.id.right_view);
            mBottom_View = itemView.findViewById(R.id.bottom_view);
        }
    }

    public class MyOnClickListener implements View.OnClickListener{
        private int position;
        private MyViewHolder holder;
        public MyOnClickListener(int position,MyViewHolder holder) {
            this.position=position;
            this.holder=holder;
        }
        @Override
        public void onClick(View v) {
            // The popup title is the category name with a fixed prefix.
            getTemplates(holder, mTemplateCategorys.get(position).get("templatedictid"), "返回-" + mTemplateCategorys.get(position).get("name"));
        }
    }

    /**
     * Loads a category's templates on first tap and reuses the cached list while vh.mIsLoad is
     * set. Holders are recycled, so the cache is cleared whenever the holder is bound to a
     * category.
     */
    public void getTemplates(final MyViewHolder vh, String mDictId, final String mPreTittle) {
        // Cached path: the popup is built from the holder's list with no network call.
        if (vh.mIsLoad) {
            ImageCategoryPopupView pop = new ImageCategoryPopupView(mContext, mChooseFilter, vh.mTemaplate,reverseImageCategoryWindowFilter);
            reverseImageCategoryWindowFilter.reverseImageCategoryWindow(pop);
        } else {
            // The base parameters come from DiyInfo, and the query fields are added to that map
            // below.
            Map<String, String> mParams = DiyInfo.getHashMap(mContext);
            String url = null;
            // The endpoint depends on mFromType.
            if (mFromType == 0) {
                url = "http://api.example:8080/jmtravel/json/querytemplatesofdict";
            } else {
                url = "http://api.example:8080/jmtravel/json/queryimgtexttemplatesofdict1";
                mParams.put("flag", String.valueOf(mFlag));//0为无镶边，1为有镶边
            }
            mParams.put("templatedictid", mDictId);
            mParams.put("hvflag", String.valueOf(DiyInfo.getmChapterType(mContext)));
            mParams.put("imgscount", String.valueOf(mImgCount));
            mParams.put("startrow", String.valueOf(0));//为0即可
            mParams.put("querynum", String.valueOf(1000));//查询的数据条数
            OkHttpUtils.post().url(url).params(mParams).tag(mTAG).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {

                }

                // The library calls this once the request has finished, after onResponse or
                // onError. The popup therefore opens even on failure, showing whatever
                // vh.mTemaplate holds, which is the empty list set at bind time.
                @Override
                public void onAfter() {
                    ImageCategoryPopupView pop = new ImageCategoryPopupView(mContext, mChooseFilter, vh.mTemaplate,reverseImageCategoryWindowFilter);
                    reverseImageCategoryWindowFilter.reverseImageCategoryWindow(pop);
                }

                @Override
                public void onError(Call call, Exception e) {
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray result = new JSONObject(response).getJSONArray("data");
                        // Replaces the holder's list with the parsed templates; the title is
                        // passed through to each parsed entry's setup.
                        vh.mTemaplate = JsonDataUtil.getIntance().jsonCategoryInfos(mContext, result,1, mPreTittle);

                        // The flag is set only for a non-empty result, so a category that returned
                        // nothing is queried again on the next tap.
                        if (vh.mTemaplate.size() > 0) {
                            vh.mIsLoad = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }
}
