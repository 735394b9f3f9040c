/*
 * Shows the user's VIP center. It loads the logged-in user from the local database, asks the
 * server for that user's VIP status, and only after that succeeds asks for the VIP products. It
 * then shows either the "open VIP" or the "renew VIP" layout with a horizontal product picker. A
 * click on the bottom bar starts a payment for the selected product. A successful payment updates
 * the cached user and the database, then repeats the whole load. mUserInfo, mProductList and
 * mProductInfo are shared by the network callbacks, the adapter callback and the payment handler.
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
import com.norrorix.ly.store.utils.cache.ImageLoadUtil;
import com.norrorix.ly.store.utils.date.DateUtil;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.norrorix.ly.store.utils.recyclerview.ScrollLinearLayoutManager;
import com.norrorix.ly.store.view.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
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

public class UserVipActivity extends Activity implements View.OnClickListener, UserRechargeAdapter.SelectCustomFilter {
	
	/**
	 * Appending the current time makes the tag unique per instance, so the cancel in onDestroy
	 * drops only this screen's requests.
	 */
	private final String mTAG = UserVipActivity.class.getSimpleName()+System.currentTimeMillis();
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private ScrollView mScroll_View;
	private LinearLayout mVip_View;//未开通vip显示的
	private LinearLayout mVipRenewal_View;//已开通vip，续费vip显示的
	private CircleImageView mUser_Img;
	private TextView mName_Text;
	private TextView mVipLevel_Text;
	private TextView mVipLimitTime_Text;
	private RecyclerView mRecycler_View;
	private TextView mMoney_Text;//购买需要的金额
	private LinearLayout mBottom_View;
	private ImageView mVip_Img;
	private TextView mOperate_Text;
	private RelativeLayout mLoad_View;
	private ImageView mReload_Img;
	private AnimationDrawable mAnimationDrawable;
	/**
	 * Id of the logged-in user, read once in getIntentData and sent as loginuserid with both
	 * requests.
	 */
	private int mLoginUid;
	private DisplayImageOptions mOptions;
	/**
	 * Refilled by the product request; the adapter built in showUI holds this same list.
	 */
	private ArrayList<ProductInfo> mProductList = new ArrayList<ProductInfo>();
	/**
	 * The product that the bottom bar pays for; set to the first product on load, then by the
	 * adapter through selectProduct.
	 */
	private ProductInfo mProductInfo = new ProductInfo();
	/**
	 * Replaced by the database copy in getIntentData; the status request later overwrites only its
	 * total time and deadline.
	 */
	private UserInfo mUserInfo = new UserInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_vip);
		// Must come before getUserVipDatas, which reads mUserInfo.mUserId and mLoginUid for its
		// parameters.
		getIntentData();
		initUI();
		addEventListener();
		getUserVipDatas();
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
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending callbacks from touching views after the activity is gone.
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

	private void getIntentData() {
		mLoginUid = Util.getLoginUserId(this);
		mUserInfo = UserDao.getInstan(this).getUserByUserId(mLoginUid);
		// Display options for the avatar with a placeholder drawable; used only by showVipUI.
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.ic_user_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
	}
	
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_user_vip_center_str);
		mScroll_View = (ScrollView) findViewById(R.id.scroll_view);
		mVip_View = (LinearLayout) findViewById(R.id.vip_view);
		mVipRenewal_View = (LinearLayout) findViewById(R.id.viprenewal_view);
		mUser_Img = (CircleImageView) findViewById(R.id.user_img);
		mName_Text = (TextView) findViewById(R.id.name_text);
		mVipLevel_Text = (TextView) findViewById(R.id.viplevel_text);
		mVipLimitTime_Text = (TextView) findViewById(R.id.viplimittime_text);
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mMoney_Text = (TextView) findViewById(R.id.money_text);
		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
		mVip_Img = (ImageView) findViewById(R.id.vip_img);
		mOperate_Text = (TextView) findViewById(R.id.user_recharge_text);
		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
		ImageView mAnimationImg = (ImageView) findViewById(R.id.load_img);
		// The cast requires load_img's drawable to be an AnimationDrawable; the request callbacks
		// start and stop it.
		mAnimationDrawable = (AnimationDrawable)mAnimationImg.getDrawable();
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mBottom_View.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
	}

	/**获取VIP数据**/
 	private void getUserVipDatas() {
 		HashMap<String, String> map = new HashMap<String, String>();
 		map.put("userid", String.valueOf(mUserInfo.mUserId));
 		map.put("loginuserid", String.valueOf(mLoginUid));
 		map.put("platform", "Android - 1.1.2");
 		map.put("version", "1");
 		OkHttpUtils
 		.post()
 		.url("http://store.example:8080/jmtravel/json/queryvip")
 		.params(map)
 		.tag(mTAG)
 		.build()
 		.execute(new StringCallback() {
 			
 			@Override
 			public void onBefore(Request request) {
 				mScroll_View.setVisibility(View.GONE);
 				mBottom_View.setVisibility(View.GONE);
 				mLoad_View.setVisibility(View.VISIBLE);
 				mReload_Img.setVisibility(View.GONE);
 				if(!mAnimationDrawable.isRunning()) {
 					mAnimationDrawable.start();
 				}
 			}
 			
 			@Override
 			public void onAfter() {
 				mLoad_View.setVisibility(View.GONE);
 				if(mAnimationDrawable.isRunning()) {
 					mAnimationDrawable.stop();
 				}
 			}
 			
 			@Override
 			public void onError(Call call, Exception e) {
 				if(UserVipActivity.this != null && !UserVipActivity.this.isFinishing()) {
 					mReload_Img.setVisibility(View.VISIBLE);
 					Util.toastMessage(UserVipActivity.this, e.toString());
 				}
 			}
 			
 			@Override
 			public void onResponse(String response) {
 				// Views are touched only while the activity is not finishing.
 				if(UserVipActivity.this != null && !UserVipActivity.this.isFinishing()) {
 					try {
 						JSONObject jsonObject = new JSONObject(response); 
 						if(jsonObject.getInt("code") == 0) { // 出现异常
 							mReload_Img.setVisibility(View.VISIBLE);
 							Util.toastMessage(UserVipActivity.this,jsonObject.getString("msg"));
 						}else {
 							UserInfo mTempUserInfo = new UserInfo();
     						JSONArray jsonArray = jsonObject.getJSONArray("data");
     						// The status is parsed into a throwaway UserInfo, and a negative
     						// return means parsing failed. Only mTotalTime and mDeadLine are
     						// copied into mUserInfo, so the name and avatar from the database are
     						// kept.
     						int len = JsonDataUtil.getIntance().jsonUserVipData(UserVipActivity.this, jsonArray, mTempUserInfo, 2);
     						if(len < 0) {
     							mReload_Img.setVisibility(View.VISIBLE);
     						}else {
    							mUserInfo.mTotalTime = mTempUserInfo.mTotalTime;
    							mUserInfo.mDeadLine = mTempUserInfo.mDeadLine;
    							mScroll_View.setVisibility(View.VISIBLE);
    							mBottom_View.setVisibility(View.VISIBLE);
    							// The product request's onBefore hides the content again, so the
    							// screen keeps showing the loader until the products arrive.
    							getRechargeMsg();//获得订单信息
     						}
 						}
 					}catch (JSONException e) {
 						mReload_Img.setVisibility(View.VISIBLE);
						Util.toastMessage(UserVipActivity.this,e.toString());
 					}
 				}
 			}
 		});
 	}
     
 	/**获取充值信息数据**/
 	private void getRechargeMsg() {
 		HashMap<String, String> map = new HashMap<String, String>();
 		// Product type 2, the same value that is passed to the parser and to the adapter.
 		map.put("type", String.valueOf(2));
 		map.put("loginuserid", String.valueOf(mLoginUid));
 		map.put("platform", "Android - 1.1.2");
 		map.put("version", "1");
 		OkHttpUtils
 		.post()
 		.url("http://store.example:8080/jmtravel/json/queryothersproducts")
 		.params(map)
 		.tag(mTAG)
 		.build()
 		.execute(new StringCallback() {
 			
 			@Override
 			public void onBefore(Request request) {
 				mScroll_View.setVisibility(View.GONE);
 				mBottom_View.setVisibility(View.GONE);
 				mLoad_View.setVisibility(View.VISIBLE);
 				mReload_Img.setVisibility(View.GONE);
 				if(!mAnimationDrawable.isRunning()) {
 					mAnimationDrawable.start();
 				}
 			}
 			
 			@Override
 			public void onAfter() {
 				mLoad_View.setVisibility(View.GONE);
 				if(mAnimationDrawable.isRunning()) {
 					mAnimationDrawable.stop();
 				}
 			}
 			
 			@Override
 			public void onError(Call call, Exception e) {
 				if(UserVipActivity.this != null && !UserVipActivity.this.isFinishing()) {
 					mReload_Img.setVisibility(View.VISIBLE);
 					Util.toastMessage(UserVipActivity.this, e.toString());
 				}
 			}
 			
 			@Override
 			public void onResponse(String response) {
 				if(UserVipActivity.this != null && !UserVipActivity.this.isFinishing()) {
 					try {
 						JSONObject jsonObject = new JSONObject(response); 
 						if(jsonObject.getInt("code") == 0) { // 出现异常
 							mReload_Img.setVisibility(View.VISIBLE);
 							Util.toastMessage(UserVipActivity.this,jsonObject.getString("msg"));
 						}else {
     						JSONArray jsonArray = jsonObject.getJSONArray("data");
     						// Cleared before parsing so that a reload does not append duplicates
     						// to the list the adapter shares.
     						mProductList.clear();
     						int len = JsonDataUtil.getIntance().jsonProductDatas(UserVipActivity.this,jsonArray, mProductList, mLoginUid, 2);
     						if(len < 0) {
     							mReload_Img.setVisibility(View.VISIBLE);
     						}else {
     							mScroll_View.setVisibility(View.VISIBLE);
     							mBottom_View.setVisibility(View.VISIBLE);
   							    // The first product is the default selection, and the bottom bar
   							    // pays for it until the user picks another.
   							    mProductInfo = mProductList.get(0);
   							    showUI();
     						}
 						}
 					}catch (JSONException e) {
 						mReload_Img.setVisibility(View.VISIBLE);
						Util.toastMessage(UserVipActivity.this,e.toString());
 					}
 				}
 			}
 		});
 	}
 	
 	private void showUI() {
 		// The activity is passed as the SelectCustomFilter, so taps in the list come back through
 		// selectProduct.
 		mRecycler_View.setAdapter(new UserRechargeAdapter(this, this, mProductList, 2));
 		mRecycler_View.setLayoutManager(new ScrollLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
 		// Called directly so the price of the default product shows before any tap.
 		selectProduct(mProductInfo);
 		showVipUI();
 	}
 	
 	/**显示vip相关的**/
 	private void showVipUI() {
 		// An empty string from isDeadTime is taken as "not a current VIP".
 		String deadTime = DateUtil.isDeadTime(this, mUserInfo.mDeadLine);
 		// Both a positive total time and a non-empty deadline text are needed for the renewal
 		// layout.
 		if(mUserInfo.mTotalTime > 0 && deadTime.length() != 0) {//已经是iam的vip
 			mVip_View.setVisibility(View.GONE);
 			mVipRenewal_View.setVisibility(View.VISIBLE);
 			if (Util.isAvailableImgUrl(mUserInfo.mAvatarImage)) {
				ImageLoader.getInstance().displayImage(mUserInfo.mAvatarImage,mUser_Img, mOptions);
			} 
 			mName_Text.setText(mUserInfo.mName);
 			// The total decides the label: 12 or more shows the year string, so 12 gives year and
 			// 11 gives month.
 			mVipLevel_Text.setText(mUserInfo.mTotalTime >= 12?R.string.jm_vip_year_str:R.string.jm_vip_month_str);
 			mVipLimitTime_Text.setText(deadTime);
 			mVip_Img.setVisibility(View.GONE);
 			mOperate_Text.setText(R.string.jm_renewal_vip_str);
 		}else {//非vip
 			mVip_View.setVisibility(View.VISIBLE);
 			mVipRenewal_View.setVisibility(View.GONE);
 			mVip_Img.setVisibility(View.VISIBLE);
 			mOperate_Text.setText(R.string.jm_open_vip_str);
 		}
 	}

	@Override
	public void selectProduct(ProductInfo productInfo) {
		// Updates the selection and the displayed price together, so the bar always pays for the
		// amount shown.
		mProductInfo = productInfo;
		mMoney_Text.setText(String.valueOf(mProductInfo.mSpendMoney));
	}

	@Override
	public void onClick(View v) {
		 // A rapid second click is dropped, which also keeps a double tap from starting two
		 // payments or two reloads.
		 if (Util.isFastDoubleClick()) {
			return;
		}
			switch (v.getId()) {
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.reload_img:
				getUserVipDatas();
				break;
			case R.id.bottom_view:
				 // The payment result comes back through mHandler.
				 AlipyUtil.getIntance().pay(this, mHandler,mProductInfo);
				break;
			}	
	}
 	
	/**支付宝支付**/
 	private Handler mHandler = new Handler() {
 		public void handleMessage(Message msg) {
 			// msg.obj is expected to be the raw result string that PayResult parses.
 			PayResult payResult = new PayResult((String) msg.obj);
 			String resultStatus = payResult.getResultStatus();
 			// Status "9000" takes the success branch, "8000" shows the waiting toast, and any
 			// other value shows the failure toast.
 			if (TextUtils.equals(resultStatus, "9000")) {
 				Util.toastMessage(UserVipActivity.this, R.string.jm_pay_success_str);
 				// The cached user is updated at once from the product. For example, mTotalTime 1
 				// plus mExtraParam 12 gives 13, and mExtraParam is also passed as the day count to
 				// DateUtil.addDay for the deadline.
 				mUserInfo.mWealth = mUserInfo.mWealth + mProductInfo.mCoin;
 				mUserInfo.mTotalTime = mUserInfo.mTotalTime + mProductInfo.mExtraParam;
 				mUserInfo.mDeadLine = DateUtil.addDay(mUserInfo.mDeadLine, mProductInfo.mExtraParam);
 				// Writes the new VIP values to the database so other screens that read UserDao see
 				// them.
 				UserDao.getInstan(UserVipActivity.this).updateVipByUserId(mUserInfo);
 				UserExportActivity userExportActivity = UserExportActivity.getIntance();
 				// That screen may not exist; it is updated only when getIntance returns a live
 				// instance.
 				if(userExportActivity != null) {
 					userExportActivity.setWealth(mUserInfo.mWealth);
 				}
 				// Reloads status and products from the server, so the layout reflects the server's
 				// view and not only the local estimate.
 				getUserVipDatas();
 			} else if (TextUtils.equals(resultStatus, "8000")) {
 				Util.toastMessage(UserVipActivity.this, R.string.jm_wait_pay_str);
 			} else {
 				Util.toastMessage(UserVipActivity.this, R.string.jm_pay_fail_str);
 			}
 		};
 	};

 	
	@Override
 	public void onBackPressed() {
 		// Util.closeActivity is used in place of the default back handling; the back view click
 		// also routes here.
 		Util.closeActivity(this);
 	}
}
