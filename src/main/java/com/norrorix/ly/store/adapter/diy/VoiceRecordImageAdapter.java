/*
 * RecyclerView adapter with one row per scene object in a JSONArray, each labelled 场景 plus its
 * 1-based index. onBindViewHolder reads the scene's type, pulls its text and image lists out
 * through JsonDataUtil into the mResourceText and mResourceImage fields, and showRecyclerView then
 * renders them: type 1 shows only an image grid, type 2 text lines plus the grid, type 3 only
 * text. Those two fields are a hand-off between the two methods and are set to null after each
 * render, so showRecyclerView has to run right after they are filled. Images go through a new
 * VoiceRecordGridViewAdapter on each bind.
 */
package com.norrorix.ly.store.adapter.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.utils.json.JsonDataUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音输入插图用到的适配器
 *
 */
@SuppressLint("InflateParams")
public class VoiceRecordImageAdapter extends RecyclerView.Adapter<VoiceRecordImageAdapter.MyViewHolder> {
    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Held by reference; getItemCount reads its length on every call.
     */
    private JSONArray mResourceList = new JSONArray();// 这一个视频里面所有场景的list

    /**
     * Filled in onBindViewHolder for one row and read by showRecyclerView; null between binds.
     */
    private ArrayList<String> mResourceImage;

    private ArrayList<String> mResourceText;

    public VoiceRecordImageAdapter(Context context, JSONArray list) {
        mContext = context;
        mResourceList = list;

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.layout_normal_recyclerview_wrapcontent, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, int position) {
        // position + 1 gives 1-based labels, so position 0 shows 场景1.
        vh.mScence_Text.setText("场景" + (position + 1));
        try {
            // get throws JSONException for an index out of range, and getInt does so for a missing
            // or non-numeric "type"; the catch then leaves the row with its new label and whatever
            // content the recycled holder already showed.
            JSONObject senceObject = (JSONObject) mResourceList.get(position);
            int type = senceObject.getInt("type");
            if (type == 1) {//type等于1的时候只有图片
                // Mode 2 asks JsonDataUtil for the scene's images and mode 1 for its texts; each
                // result is copied into a new ArrayList.
                mResourceImage = new ArrayList<String>(JsonDataUtil.getIntance().jsonGetSenceImageOrText(
                        mContext, senceObject, 2));
            } else if (type == 2) {//type等于2的时候既有图片又有文本
                mResourceText = new ArrayList<String>(JsonDataUtil.getIntance().jsonGetSenceImageOrText(
                        mContext, senceObject, 1));
                mResourceImage = new ArrayList<String>(JsonDataUtil.getIntance().jsonGetSenceImageOrText(
                        mContext, senceObject, 2));
            } else {//只有文本
                // Any type other than 1 or 2 takes this branch; showRecyclerView renders text only
                // for type 3, and other values reach its default case with no view changes.
                mResourceText = new ArrayList<String>(JsonDataUtil.getIntance().jsonGetSenceImageOrText(
                        mContext, senceObject, 1));
            }
            showRecyclerView(type, vh);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据获取的数据加载插图
     *
     * @param type 类型
     */
    private void showRecyclerView(int type, MyViewHolder vh) {
        switch (type) {
            case 1:
                // Visibility is set in every case because holders are recycled and may still show
                // the previous scene's text or grid.
                vh.mTextContent_Text.setVisibility(View.GONE);
                vh.mGrid_View.setVisibility(View.VISIBLE);
                // A new grid adapter for each bind, given this holder's GridView so its async
                // image callbacks search the right grid.
                vh.mGrid_View.setAdapter(new VoiceRecordGridViewAdapter(mContext, mResourceImage, vh.mGrid_View));
                break;
            case 2:
                vh.mTextContent_Text.setVisibility(View.VISIBLE);
                // Clears text lines left by an earlier bind of this recycled holder before the new
                // ones are added.
                vh.mTextContent_Text.removeAllViews();
                for (int i = 0; i < mResourceText.size(); i++) {
                    // Each text line reuses the image cell layout but shows only its char_text;
                    // with a null root it gets default params from the LinearLayout on addView.
                    View view = mInflater.inflate(R.layout.layout_voice_text_image_item, null);
                    TextView charText = (TextView) view.findViewById(R.id.char_text);
                    // Two leading spaces indent each line of text.
                    charText.setText("  " + mResourceText.get(i));
                    charText.setVisibility(View.VISIBLE);
                    vh.mTextContent_Text.addView(view);
                }
                vh.mGrid_View.setVisibility(View.VISIBLE);
                vh.mGrid_View.setAdapter(new VoiceRecordGridViewAdapter(mContext, mResourceImage, vh.mGrid_View));
                break;
            case 3:
                vh.mGrid_View.setVisibility(View.GONE);
                vh.mTextContent_Text.setVisibility(View.VISIBLE);
                vh.mTextContent_Text.removeAllViews();
                for (int i = 0; i < mResourceText.size(); i++) {
                    View view = mInflater.inflate(R.layout.layout_voice_text_image_item, null);
                    TextView charText = (TextView) view.findViewById(R.id.char_text);
                    charText.setText("  " + mResourceText.get(i));
                    charText.setVisibility(View.VISIBLE);
                    vh.mTextContent_Text.addView(view);
                }
                break;

            default:
                break;
        }
        // Cleared after each render so a later bind cannot pick up another scene's lists.
        mResourceImage = null;
        mResourceText = null;
    }

    @Override
    public int getItemCount() {
        return mResourceList.length();
    }

    public class MyViewHolder extends ViewHolder {
        public TextView mScence_Text;
        public LinearLayout mTextContent_Text;
        public GridView mGrid_View;


        public MyViewHolder(View convertView) {
            super(convertView);
            mScence_Text = (TextView) convertView.findViewById(R.id.scence_text);
            mTextContent_Text = (LinearLayout) convertView.findViewById(R.id.textcontent_view);
            mGrid_View = (GridView) convertView.findViewById(R.id.grid_view);
        }
    }
}
