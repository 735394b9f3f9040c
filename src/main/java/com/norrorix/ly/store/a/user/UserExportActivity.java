/*
 * Shows the user's balance and a list of recharge products for exporting one chapter. It also
 * offers a recharge purchase and starts the export itself. Data arrives through two POST requests
 * in a chain: mThreadType 1 fetches the balance, and when that succeeds it switches to 2 and
 * fetches the products. The same callback handles both, choosing by mThreadType. A scale animation
 * slides the recharge panel in and out, guarded by mIsIn and mIsStartAnim. Payment results come
 * back on mHandler and add coins to the stored balance, while mIsLoaded and the saved bundle keep
 * fetched data across recreation.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.user.UserRechargeAdapter;
import com.norrorix.ly.store.bean.ProductInfo;
import com.norrorix.ly.store.bean.UserInfo;
import com.norrorix.ly.store.db.UserDao;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.alipay.AlipyUtil;
import com.norrorix.ly.store.utils.alipay.PayResult;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.ScrollLinearLayoutManager;
import com.norrorix.ly.store.utils.thread.user.ExportChapterThread;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserExportActivity extends Activity implements View.OnClickListener,
        Animation.AnimationListener, UserRechargeAdapter.SelectCustomFilter
{
    // 静态全局Activity
    public static UserExportActivity mIntance;
    
    /* 请求标识 */
    private final String mTAG = UserExportActivity.class.getSimpleName()
            + System.currentTimeMillis();
    
    /* 充值产品数据集合 */
    private ArrayList<ProductInfo> mProductList = new ArrayList<ProductInfo>();
    
    /* 选中产品数据 */
    private ProductInfo mProductInfo = new ProductInfo();
    
    /* 用户信息 */
    private UserInfo mUserInfo = new UserInfo();
    
    /* 返回键 */
    private RelativeLayout mBack_View;
    
    /* 标题 */
    private TextView mTitle_Text;
    
    /* 视频信息视图 */
    private ScrollView mScroll_View;
    
    /* 充值按钮 */
    private Button mPrepareRecharge_Btn, mSureRecharge_Btn, mSureExport_Btn;
    
    /* 充值视图 */
    private LinearLayout mRecharge_View;
    
    /* 充值列表 */
    private RecyclerView mRecycler_View;
    
    /* 余额 */
    private TextView mWealth_Text;
    
    /* 金额 */
    private TextView mMoney_Text;
    
    /* 收回充值视图 */
    private LinearLayout mTakeBack_View;
    
    /**
     * Loading overlay; it stays visible across both chained requests and is hidden only after the
     * product request or on a balance failure.
     */
    private RelativeLayout mLoad_View;
    
    private AnimationDrawable mAnimationDrawable;
    
    private ImageView mReload_Img;
    
    /**
     * Chapter to export, taken from the "chapterId" extra (default 0) and handed to
     * ExportChapterThread.
     */
    private int mChapterId;
    
    /* 动画 */
    private ScaleAnimation mScaleAnimation;
    
    /**
     * mIsIn records whether the recharge panel is shown; mIsStartAnim is true while its animation
     * runs; mIsLoaded becomes true only after the product list is parsed.
     */
    private boolean mIsIn = false, mIsStartAnim = false, mIsLoaded = false;
    
    /**
     * Selects which request getDatas sends: 1 for the balance, 2 for the products. Reload retries
     * from whichever step last ran.
     */
    private int mThreadType;
    
    // 获取全局的Activity
    public static UserExportActivity getIntance()
    {
        return mIntance;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_export);
        getIntentData();
        initUI();
        addEventListener();
        // After recreation, onRestoreInstanceState decides whether to fetch again or rebuild from
        // the saved data.
        if (savedInstanceState == null)
        {
            mThreadType = 1;
            getDatas();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // mTAG joins the class name with the creation time, so each instance gets its own tag and
        // only this screen's pending requests are cancelled.
        OkHttpUtils.getInstance().cancelTag(mTAG);
        mIntance = null;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("productList", mProductList);
        outState.putSerializable("productInfo", mProductInfo);
        outState.putSerializable("userInfo", mUserInfo);
        outState.putBoolean("isLoaded", mIsLoaded);
        outState.putInt("threadType", mThreadType);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        mIsLoaded = savedInstanceState.getBoolean("isLoaded");
        mThreadType = savedInstanceState.getInt("threadType");
        // If recreation happened before loading finished, the saved step is fetched again; if it
        // happened after, the saved list and selection are shown without a network call.
        if (mIsLoaded == false)
        {
            getDatas();
        } else
        {
            mProductList = (ArrayList<ProductInfo>) savedInstanceState
                    .getSerializable("productList");
            mProductInfo = (ProductInfo) savedInstanceState
                    .getSerializable("productInfo");
            mUserInfo = (UserInfo) savedInstanceState
                    .getSerializable("userInfo");
            showUI();
        }
    }
    
    // 获得参数
    private void getIntentData()
    {
        mIntance = this;
        // The logged-in id is copied in now so the balance parser and UserDao update work on the
        // current user's record.
        mChapterId = getIntent().getIntExtra("chapterId", 0);
        mUserInfo.mUserId = Util.getLoginUserId(this);
    }
    
    // 控件初始化
    private void initUI()
    {
        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mTitle_Text = (TextView) findViewById(R.id.title_text);
        mTitle_Text.setText(R.string.jm_export_viode_str);
        mScroll_View = (ScrollView) findViewById(R.id.scroll_view);
        mPrepareRecharge_Btn = (Button) findViewById(R.id.preparerecharge_btn);
        mSureRecharge_Btn = (Button) findViewById(R.id.surerecharge_btn);
        mSureExport_Btn = (Button) findViewById(R.id.sureexport_btn);
        mRecharge_View = (LinearLayout) findViewById(R.id.recharge_view);
        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
        mWealth_Text = (TextView) findViewById(R.id.welath_text);
        mMoney_Text = (TextView) findViewById(R.id.money_text);
        mTakeBack_View = (LinearLayout) findViewById(R.id.takeback_view);
        mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
        ImageView mLoad_Img = (ImageView) findViewById(R.id.load_img);
        mAnimationDrawable = (AnimationDrawable) mLoad_Img.getDrawable();
        mReload_Img = (ImageView) findViewById(R.id.reload_img);
    }
    
    // 事件监听
    private void addEventListener()
    {
        mBack_View.setOnClickListener(this);
        mPrepareRecharge_Btn.setOnClickListener(this);
        mSureRecharge_Btn.setOnClickListener(this);
        mSureExport_Btn.setOnClickListener(this);
        mTakeBack_View.setOnClickListener(this);
        mReload_Img.setOnClickListener(this);
    }
    
    // 开始转换动画
    private void startAnim()
    {
        // Showing the panel: the prepare button is hidden and the panel made visible before it
        // grows from zero around its centre. Hiding it: the panel shrinks, and onAnimationEnd
        // swaps the visibility back afterwards.
        if (mIsIn == false)
        {
            mScaleAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mPrepareRecharge_Btn.setVisibility(View.GONE);
            mRecharge_View.setVisibility(View.VISIBLE);
        } else
        {
            mScaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        mScaleAnimation.setDuration(400);
        mScaleAnimation.setAnimationListener(this);
        mRecharge_View.startAnimation(mScaleAnimation);
        
    }
    
    @Override
    public void onAnimationStart(Animation animation)
    {
        mIsStartAnim = true;
    }
    
    @Override
    public void onAnimationRepeat(Animation animation)
    {
        
    }
    
    @Override
    public void onAnimationEnd(Animation animation)
    {
        mIsStartAnim = false;
        // mIsIn flips only when the animation finishes, so it reflects the state that has just
        // been reached; once it reads false, the panel is hidden and the prepare button returns.
        mIsIn = !mIsIn;
        if (mIsIn == false)
        {
            mPrepareRecharge_Btn.setVisibility(View.VISIBLE);
            mRecharge_View.setVisibility(View.GONE);
        }
    }
    
    // Loads the user's wealth first (type 1), then the product list (type 2)
    private void getDatas()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        String url;
        if (mThreadType == 1)
        {
            // The balance request sends "userid"; the product request sends "type" 1 instead. The
            // login id, platform and version fields below go with both.
            url = "http://server.example:8080/jmtravel/json/querywealth";
            map.put("userid", String.valueOf(Util.getLoginUserId(this)));
        } else
        {
            url = "http://server.example:8080/jmtravel/json/queryothersproducts";
            map.put("type", String.valueOf(1));
        }
        map.put("loginuserid", String.valueOf(Util.getLoginUserId(this)));
        map.put("platform", "Android - 1.1.2");
        map.put("version", "1");
        OkHttpUtils.post().url(url).params(map).tag(mTAG).build().execute(new StringCallback()
        {
            
            @Override
            public void onBefore(Request request)
            {
                mScroll_View.setVisibility(View.GONE);
                mSureExport_Btn.setVisibility(View.GONE);
                mLoad_View.setVisibility(View.VISIBLE);
                mReload_Img.setVisibility(View.GONE);
                if (mAnimationDrawable.isRunning() == false)
                    mAnimationDrawable.start();
            }
            
            @Override
            public void onAfter()
            {
                // Skipped for step 1 so the loader keeps spinning while the product request
                // follows straight after.
                if (mThreadType == 2)
                {
                    mLoad_View.setVisibility(View.GONE);
                    if (mAnimationDrawable.isRunning() == true)
                        mAnimationDrawable.stop();
                }
            }
            
            @Override
            public void onError(Call call, Exception e)
            {
                // The callback may arrive after the screen is closing, and in that case the UI is
                // left alone.
                if (UserExportActivity.this != null
                        && UserExportActivity.this.isFinishing() == false)
                {
                    mReload_Img.setVisibility(View.VISIBLE);
                    // For step 1 showErrorUI hides the loader; for step 2 onAfter has already
                    // hidden it.
                    showErrorUI();
                    Util.toastMessage(UserExportActivity.this, e.toString());
                }
            }
            
            @Override
            public void onResponse(String response)
            {
                if (UserExportActivity.this != null
                        && UserExportActivity.this.isFinishing() == false)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response);
                        // A "code" of 0 is treated as a failure and its "msg" is shown; any other
                        // code means "data" holds the payload.
                        if (jsonObject.getInt("code") == 0)
                        {
                            mReload_Img.setVisibility(View.VISIBLE);
                            showErrorUI();
                            Util.toastMessage(UserExportActivity.this,
                                    jsonObject.getString("msg"));
                        } else
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (mThreadType == 1)
                            {
                                int len = JsonDataUtil.getIntance()
                                        .jsonWealthData(UserExportActivity.this, jsonArray, mUserInfo);
                                if (len < 0)
                                {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                    showErrorUI();
                                }
                                // The parsed balance is shown and written to the local user table,
                                // and then mThreadType moves to 2 to request the products.
                                setWealth(mUserInfo.mWealth);
                                UserDao.getInstan(UserExportActivity.this)
                                        .updateWealthByUserId(mUserInfo);
                                mThreadType = 2;
                                getDatas();
                            } else
                            {
                                int len = JsonDataUtil.getIntance().jsonProductDatas(
                                        UserExportActivity.this, jsonArray, mProductList,
                                        Util.getLoginUserId(UserExportActivity.this), 1);
                                if (len < 0)
                                {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                } else
                                {
                                    // This only runs after a non-negative parse, so the loaded
                                    // flag, the visible content and the first-product selection
                                    // all happen together.
                                    mIsLoaded = true;
                                    mScroll_View.setVisibility(View.VISIBLE);
                                    mSureExport_Btn.setVisibility(View.VISIBLE);
                                    mProductInfo = mProductList.get(0);
                                    showUI();
                                }
                            }
                            
                        }
                    } catch (JSONException e)
                    {
                        // Malformed JSON or a missing key leads to the same retry state as a
                        // server error.
                        mReload_Img.setVisibility(View.VISIBLE);
                        showErrorUI();
                        Util.toastMessage(UserExportActivity.this, e.toString());
                    }
                }
            }
        });
        
    }
    
    private void showErrorUI()
    {
        // Step 1 needs this because onAfter hides the loader only for step 2.
        if (mThreadType == 1)
        {
            mLoad_View.setVisibility(View.GONE);
            if (mAnimationDrawable.isRunning() == true)
                mAnimationDrawable.stop();
        }
    }
    
    private void showUI()
    {
        // The activity itself is the adapter's selection callback, so tapping a product calls
        // selectProduct, which updates the price text.
        mRecycler_View.setAdapter(new UserRechargeAdapter(this, this, mProductList, 0));
        mRecycler_View.setLayoutManager(new ScrollLinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        selectProduct(mProductInfo);
    }
    
    @Override
    public void selectProduct(ProductInfo productInfo)
    {
        mProductInfo = productInfo;
        // The price shown is the product's mSpendMoney; the coins it buys are added only after
        // payment succeeds.
        mMoney_Text.setText(String.valueOf(mProductInfo.mSpendMoney));
    }
    
    public void setWealth(int wealth)
    {
        mUserInfo.mWealth = wealth;
        // Builds the text as label, space, balance, space, unit; a balance of 50 shows as the
        // label, then 50, then the unit string.
        mWealth_Text.setText(new StringBuilder().append(getString(R.string.jm_export_video_tv_3_str)).append(" ").append(mUserInfo.mWealth).append(" ").append(getString(R.string.jm_count_str)).toString());
    }
    
    @Override
    public void onClick(View view)
    {
        if (Util.isFastDoubleClick() == false)
        {
            switch (view.getId())
            {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.preparerecharge_btn:
                // Both controls call startAnim, which reads mIsIn to decide whether to open or
                // close the panel.
                case R.id.takeback_view:
                    startAnim();
                    break;
                case R.id.surerecharge_btn:
                    // Pays for whichever product is selected; the result comes back as a message
                    // on mHandler.
                    AlipyUtil.getIntance().pay(UserExportActivity.this, mHandler, mProductInfo);
                    break;
                case R.id.reload_img:
                    // Resends with the current mThreadType, so a failed product request is retried
                    // without fetching the balance again.
                    getDatas();
                    break;
                case R.id.sureexport_btn:
                    new ExportChapterThread(this, mChapterId).start();
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Back presses are ignored while the panel animates, close the panel if it is open, and
        // only otherwise close the screen.
        if (mIsStartAnim == false)
        {
            if (mIsIn == true)
            {
                startAnim();
            } else
            {
                Util.closeActivity(this);
            }
        }
    }
    
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // msg.obj is the raw result string from the payment call, and PayResult extracts its
            // status field.
            PayResult payResult = new PayResult((String) msg.obj);
            String resultInfo = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultInfo, "9000"))
            {
                Util.toastMessage(UserExportActivity.this, R.string.jm_pay_success_str);
                // The selected product's coins are added to the local balance, shown, and saved; a
                // balance of 50 plus a 100-coin product gives 150.
                mUserInfo.mWealth = mUserInfo.mWealth + mProductInfo.mCoin;
                setWealth(mUserInfo.mWealth);
                UserDao.getInstan(UserExportActivity.this).updateWealthByUserId(mUserInfo);
            } else if (TextUtils.equals(resultInfo, "8000"))
            {
                // A "8000" status only shows a waiting message, and the balance stays the same.
                Util.toastMessage(UserExportActivity.this, R.string.jm_wait_pay_str);
            } else
            {
                // Any other status counts as a failure, and the balance stays the same.
                Util.toastMessage(UserExportActivity.this, R.string.jm_pay_fail_str);
            }
        }
    };
    
}
