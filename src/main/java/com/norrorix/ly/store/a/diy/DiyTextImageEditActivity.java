/*
 * A screen for adding captions to a list of images, shown either as a vertical list or as a
 * three-column grid. On a fresh start a background task fills the image list and a parallel text
 * list. With fromType 1 they come from the images picked in DiyInfo, each with an empty caption.
 * Any other fromType restores a saved category through JsonDataUtil, and fromType 3 also appends
 * newly picked images. The confirm button either writes the edits back into the saved category or
 * runs RandomGetTemplateThread, whose afterGetTemplate callback stores the scene and closes the
 * screen. A static instance lets other screens call replaceImage.
 */
package com.norrorix.ly.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.DiyTextImageEditHorAdapter;
import com.norrorix.ly.store.adapter.diy.DiyTextImageEditVerAdapter;
import com.norrorix.ly.store.bean.CategoryInfo;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.bean.ImageInfo;
import com.norrorix.ly.store.dialog.WaitDialog;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.ly.store.utils.thread.diy.RandomGetTemplateThread;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class DiyTextImageEditActivity extends Activity implements View.OnClickListener,DiyTextImageEditVerAdapter.GotoPreviewPhotosFilter,RandomGetTemplateThread.RandomGetTemplateFilter{
    /**
     * Set in getIntentData during onCreate, so other classes can reach the running screen through
     * getIntance.
     */
    public static DiyTextImageEditActivity mIntance;
    /**
     * Appending the creation time makes the tag differ between instances, so the cancelTag call in
     * onDestroy targets only requests tagged by this instance.
     */
    private final String mTAG = DiyTextImageEditActivity.class.getSimpleName() + System.currentTimeMillis();

    private WaitDialog mWaitDialog;

    /**
     * Read from the "fromType" extra, defaulting to 1. Value 1 loads picked images, 2 edits a
     * saved category, and any other value also goes through getData2, where 3 additionally appends
     * picked images.
     */
    private int mFromType;//来源（1、2、3）
    private TextView mTitle_Text;
    private TextView mOperate_Text;//顶部操作按钮
    private RelativeLayout mOperate_View;
    private RelativeLayout mBack_View;//回退按钮
    private TextView mAssembly_Btn;
    private EditText mContent_Edit;
    private LinearLayout mVer_View;
    private ScrollView mHor_View;
    private RecyclerView mVerrecycler_View;//垂直方向
    private RecyclerViewAdapter mVerAdapter;//适配器
    private RecyclerView mHorRecycler_View;//水平方向
    private RecyclerViewAdapter mHorAdapter;//适配器
    private GridLayoutManager mHorManager;

    private CategoryInfo mCategoryInfo=new CategoryInfo();


    private ArrayList<String> mImageList=new ArrayList<>();
    private ArrayList<String> mTextList=new ArrayList<>();
    private String mCombinationText="";//组合文字
    /**
     * Flipped by the assembly button. It is stored into CategoryInfo.mCombinationType, and 1
     * selects the grid in showUI.
     */
    private int mIsAssembly=0;//是否组合（0：不组合；1：组合）

    private JSONObject mJsonScence;

    public static DiyTextImageEditActivity getIntance() {
        return mIntance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_image_edit);

        getIntentData();
        initUI();
        addEventListener();
        // Data is loaded only on a fresh start. After the activity is recreated the lists and
        // settings are restored from the bundle instead.
        if (savedInstanceState==null){
            if (mFromType==1){
                getData1();
            }else if (mFromType==2){
                getData2();
            }else {
                getData2();
            }
        }else {
            // The category itself is not put in the bundle, so for fromType 2 or 3 it is re-read
            // from JsonDataUtil. onClick needs it to compare mCombinationType.
            mImageList=savedInstanceState.getStringArrayList("imageList");
            mTextList=savedInstanceState.getStringArrayList("textList");
            mCombinationText=savedInstanceState.getString("combinationText","");
            mIsAssembly=savedInstanceState.getInt("isAssembly",0);
            if (mFromType!=1){
                mCategoryInfo=JsonDataUtil.getIntance().jsonRecoverCategoryInfo(this);
            }
            showUI();
        }
    }

    private void getIntentData(){
        mIntance=this;
        Intent intent=getIntent();
        mFromType=intent.getIntExtra("fromType",1);
    }

    private void initUI(){
        mTitle_Text= (TextView) findViewById(R.id.title_text);
        mOperate_Text= (TextView) findViewById(R.id.operate_text);
        mOperate_View= (RelativeLayout) findViewById(R.id.operate_view);
        mOperate_View.setVisibility(View.VISIBLE);

        mTitle_Text.setText(R.string.jm_add_description_str);
        mOperate_Text.setText(R.string.jm_sure_str);

        mBack_View= (RelativeLayout) findViewById(R.id.back_view);
        mAssembly_Btn= (TextView) findViewById(R.id.assembly_btn);
        mContent_Edit= (EditText) findViewById(R.id.content_edit);
        mVer_View= (LinearLayout) findViewById(R.id.ver_view);
        mHor_View= (ScrollView) findViewById(R.id.hor_view);
        mVerrecycler_View= (RecyclerView) findViewById(R.id.verrecycler_view);
        mHorRecycler_View= (RecyclerView) findViewById(R.id.horrecycler_view);
    }

    private void addEventListener(){
        mBack_View.setOnClickListener(this);
        mAssembly_Btn.setOnClickListener(this);
        mOperate_View.setOnClickListener(this);
        mContent_Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps mCombinationText equal to the field's content, so saving state and
                // confirming always use the latest typed text.
                mCombinationText=editable.toString();
            }
        });
    }

    //读取图片列表
    private void getData1() {
        // Copies each picked image's mFileName into a new list off the main thread and adds one
        // empty caption per image, so both lists end with equal length.
        new AsyncTask<Void, Void, ArrayList<String>>() {

            @Override
            protected void onPreExecute() {
                mWaitDialog = new WaitDialog(DiyTextImageEditActivity.this);
                mWaitDialog.setMessage(R.string.jm_please_wait_str);
                mWaitDialog.setCancelable(false);
            }

            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                Util.clearArrayList(mTextList);
                ArrayList<String> imageList=new ArrayList<>();
                for (int i=0;i<DiyInfo.getmImageList().size();i++){
                    imageList.add(((ImageInfo) DiyInfo.getmImageList().get(i)).mFileName);
                    mTextList.add("");
                }
                return imageList;
            }
            @Override
            protected void onPostExecute(ArrayList<String> image) {
                Util.closeDialog(mWaitDialog);
                // The shared selection is emptied once it has been copied into this screen's list.
                DiyInfo.clearImageList();
                if (mImageList!=null&&mImageList.size()>0){
                    mImageList.clear();
                }
                mImageList=image;
                showUI();
            }
        }.execute();
    }

    //读取文件数据
    private void getData2() {
        new AsyncTask<Void, Void, ArrayList<String>>() {

            @Override
            protected void onPreExecute() {
                mWaitDialog = new WaitDialog(DiyTextImageEditActivity.this);
                mWaitDialog.setMessage(R.string.jm_please_wait_str);
                mWaitDialog.setCancelable(false);
            }

            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> imageList=new ArrayList<>();
                // Restores the saved category, then appends its stored texts and photo paths to
                // mTextList and imageList.
                mCategoryInfo= JsonDataUtil.getIntance().jsonRecoverCategoryInfo(DiyTextImageEditActivity.this);

                Util.clearArrayList(mTextList);
                mCombinationText=mCategoryInfo.mCombinationText;
                JsonDataUtil.getIntance().jsonGetAllText(DiyTextImageEditActivity.this,mTextList);
                JsonDataUtil.getIntance().jsonGetAllPhoto(DiyTextImageEditActivity.this,imageList);

                if (mFromType==3&&DiyInfo.getmImageList()!=null&&DiyInfo.getmImageList().size()>=1){
                    for (int i=0;i<DiyInfo.getmImageList().size();i++){
                        imageList.add(((ImageInfo) DiyInfo.getmImageList().get(i)).mFileName);
                        mTextList.add("");
                    }
                    DiyInfo.clearImageList();
                }
                // Pads mTextList with empty captions up to the image count. For example, 5 images
                // and 3 texts add 2 blanks. A text list that is already as long or longer is left
                // unchanged.
                int maxSum=imageList.size()-mTextList.size();
                if (maxSum>0){
                    for (int i=0;i<maxSum;i++){
                        mTextList.add("");
                    }
                }
                return imageList;
            }
            @Override
            protected void onPostExecute(ArrayList<String> imageList) {
                Util.closeDialog(mWaitDialog);
                Util.clearArrayList(mImageList);
                mImageList=imageList;
                // The initial layout follows the combination type stored with the saved category.
                mIsAssembly=mCategoryInfo.mCombinationType;
                showUI();
            }
        }.execute();
    }

    //回调（替换图片）
    public void replaceImage(int position, String image){
        // Only the image path changes, so the caption at that position stays attached to the new
        // image.
        mImageList.set(position,image);
        showUI();
    }

    private void showUI(){
        mContent_Edit.setText(mCombinationText);
        // Both layouts share the same lists. Only the visible container, the button label and the
        // adapter change.
        if (mIsAssembly==1){
            mAssembly_Btn.setText(R.string.jm_cancel_assembly_str);
            showHorRecycler();
        }else {
            mAssembly_Btn.setText(R.string.jm_add_assembly_str);
            showVerRecycler();
        }
    }

    //显示纵向布局
    private void showVerRecycler(){
        mHor_View.setVisibility(View.GONE);
        mVer_View.setVisibility(View.VISIBLE);
        // Each adapter is built once, on the first show of its layout, and is handed the list
        // objects current at that moment. Later calls only notify it of changes.
        if (mVerAdapter!=null){
            mVerAdapter.notifyDataSetChanged();
        }else {
            mVerrecycler_View.setLayoutManager(new LinearLayoutManager(this));
            mVerAdapter=new RecyclerViewAdapter(new DiyTextImageEditVerAdapter(this, this, mVerrecycler_View,mImageList,mTextList));
            mVerrecycler_View.setAdapter(mVerAdapter);
        }
    }

    //显示横向布局
    private void showHorRecycler(){
        mVer_View.setVisibility(View.GONE);
        mHor_View.setVisibility(View.VISIBLE);
        if (mHorAdapter!=null){
            mHorAdapter.notifyDataSetChanged();
        }else {
            // Three columns per row in the combined layout.
            mHorManager=new GridLayoutManager(this,3);
            mHorRecycler_View.setLayoutManager(mHorManager);
            mHorAdapter=new RecyclerViewAdapter(new DiyTextImageEditHorAdapter(this, this, mHorRecycler_View,mImageList));
            mHorRecycler_View.setAdapter(mHorAdapter);
        }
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the lists, the combined text and the layout flag go into the bundle. onCreate
        // reloads the rest.
        outState.putStringArrayList("imageList",mImageList);
        outState.putStringArrayList("textList",mTextList);
        outState.putString("combinationText",mCombinationText);
        outState.putInt("isAssembly",mIsAssembly);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.hideSoftInputView(this);
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    @Override
    public void onClick(View view) {
        // Clicks that Util.isFastDoubleClick reports as a quick repeat are ignored.
        if (!Util.isFastDoubleClick()){
            switch (view.getId()){
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.assembly_btn:
                    // Toggles between 0 and 1, then redraws so the other layout and label appear.
                    mIsAssembly=mIsAssembly==0?1:0;
                    Util.hideSoftInputView2(this);
                    showUI();
                    break;
                case R.id.operate_view:
                    // Only when editing an existing category (fromType 2) with its layout
                    // unchanged is the category updated in place. In every other case a template
                    // is fetched for the current images and captions, and afterGetTemplate handles
                    // the result.
                    if (mFromType==2&&mIsAssembly==mCategoryInfo.mCombinationType){
                        perateCategory2();
                    }else {
                        new RandomGetTemplateThread(this,this,mImageList,mTextList,2,mImageList.size(),mIsAssembly).start();
                    }
                    break;
            }
        }
    }

    private void perateCategory2() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                mWaitDialog = new WaitDialog(DiyTextImageEditActivity.this);
                mWaitDialog.setMessage(R.string.jm_please_wait_str);
                mWaitDialog.setCancelable(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Rebuilds the category's image and text lists from the screen's lists, turning
                // null captions into "". The loop reads mTextList by image index, so mTextList
                // must be at least as long as mImageList, which the loaders' padding provides.
                Util.clearArrayList(mCategoryInfo.mImageInfos);
                Util.clearArrayList(mCategoryInfo.mTextList);
                for (int i=0;i<mImageList.size();i++){
                    mCategoryInfo.mImageInfos.add(mImageList.get(i));
                    mCategoryInfo.mTextList.add(mTextList.get(i)==null?"":mTextList.get(i));
                }
                mCategoryInfo.mCombinationText=mCombinationText;
                mCategoryInfo.mCombinationType=mIsAssembly;
                // Serialises the updated category and overwrites the stored scene with it.
                mJsonScence= JsonDataUtil.getIntance().jsonCreateSenceObject(mCategoryInfo);
                JsonDataUtil.getIntance().jsonUpdateSence(DiyTextImageEditActivity.this,mJsonScence);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                Util.closeDialog(mWaitDialog);
                // If the editing screen is still alive, it is refreshed with code 2 and the
                // updated category before this screen closes.
                if (TextEditTwoActivity.getIntance()!=null){
                    TextEditTwoActivity.getIntance().refreshCoC(2,mCategoryInfo);
                }
                Util.closeActivity(DiyTextImageEditActivity.this);
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // Back, whether from the hardware key or the top-left view, closes through
        // Util.closeActivity instead of the default handling.
        Util.closeActivity(this);
    }

    //去预览图片（回调）
    @Override
    public void gotoPreviewPhotos(int position) {
        // Passes the whole image list plus the tapped index, so the preview can start at that
        // image.
        Intent intent=new Intent(this,DiyPreViewPhotosActivity.class);
        intent.putExtra("imageList",mImageList);
        intent.putExtra("position",position);
        startActivity(intent);
    }

    @Override
    public void afterGetTemplate(CategoryInfo categoryInfo) {
        // The template receives the typed combined text and the chosen layout before it is
        // serialised into a scene.
        categoryInfo.mCombinationText=mCombinationText;
        categoryInfo.mCombinationType=mIsAssembly;
        mJsonScence= JsonDataUtil.getIntance().jsonCreateSenceObject(categoryInfo);
        // For fromType 1 the scene is added as new, local data is written, and the editor is
        // opened with the template. For fromType 2 or 3 the existing scene is updated and a live
        // editor is refreshed with code 3. In both cases this screen finishes afterwards.
        if (mFromType==1){
            JsonDataUtil.getIntance().jsonAddSence(this,mJsonScence);
            Util.writeSoToLocal(this);
            Intent intent=new Intent(this, TextEditTwoActivity.class);
            intent.putExtra("template",categoryInfo);
            intent.putExtra("fromType",1);
            startActivity(intent);
            Util.openActivity(this);
        }else {
            JsonDataUtil.getIntance().jsonUpdateSence(this,mJsonScence);
            if (TextEditTwoActivity.getIntance()!=null){
                TextEditTwoActivity.getIntance().refreshCoC(3,categoryInfo);
            }
        }
        finish();
    }
}
