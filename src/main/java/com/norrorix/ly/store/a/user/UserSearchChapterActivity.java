/*
 * Shows work types loaded from a server as a two-column grid, with a search bar that opens
 * UserSearchThreeActivity. On a fresh start, getData posts the DiyInfo parameters, parses the data
 * array into mWorkTypes through JsonDataUtil and builds the grid. After recreation, the list comes
 * back from the saved state instead of the network. Requests carry a per-instance tag, so
 * onDestroy can cancel any that are still running.
 */
package com.norrorix.ly.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.UserSearchChapterTypeAdapter;
import com.norrorix.ly.store.bean.DiyInfo;
import com.norrorix.ly.store.utils.Util;
import com.norrorix.ly.store.utils.json.JsonDataUtil;
import com.umeng.analytics.MobclickAgent;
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

public class UserSearchChapterActivity extends Activity implements
        View.OnClickListener {

    private RelativeLayout mFirst_View, mBack_View;
    private LinearLayout mSecond_View, mSearchEdit_View;
    private TextView mRandom_Text;
    private RecyclerView mRecycler_View;
    private GridLayoutManager mManager;
    /**
     * Rows for the grid adapter; JsonDataUtil fills this list in place, onSaveInstanceState saves
     * it and onRestoreInstanceState replaces it.
     */
    private ArrayList<Map<String, Object>> mWorkTypes;

    /**
     * Class name plus creation time, so cancelTag in onDestroy only hits this instance's requests
     * and not those of another copy of the screen.
     */
    private final String mTAG = UserSearchChapterActivity.class
            .getSimpleName() + System.currentTimeMillis();
    /**
     * True while a request is in flight; getData does nothing until it is reset.
     */
    private boolean mIsIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search_chapter);
        // Created before any load, since the parser in getData adds into this list.
        mWorkTypes = new ArrayList<Map<String, Object>>();
        initUI();
        addEventListener();
        // With saved state, the list is restored in onRestoreInstanceState, which Android runs
        // after onCreate, so no request is sent.
        if (savedInstanceState == null) {
            getData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole list is stored so recreation can redraw the grid without a request.
        outState.putSerializable("workTypes", mWorkTypes);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Unchecked cast; it relies on onSaveInstanceState having stored an ArrayList of maps
            // under this key.
            mWorkTypes = (ArrayList<Map<String, Object>>) savedInstanceState
                    .getSerializable("workTypes");
            showUI();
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
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this instance, so its callbacks don't run after
        // the screen is gone.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    private void initUI() {
        mFirst_View = (RelativeLayout) findViewById(R.id.title_first_view);
        mSecond_View = (LinearLayout) findViewById(R.id.title_second_view);

        mBack_View = (RelativeLayout) findViewById(R.id.back_view);
        mFirst_View.setVisibility(View.VISIBLE);
        mSecond_View.setVisibility(View.GONE);

        mRandom_Text = (TextView) findViewById(R.id.random_text);
        mRandom_Text.setVisibility(View.VISIBLE);

        mSearchEdit_View = (LinearLayout) findViewById(R.id.searchedit_view);

        mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void addEventListener() {
        mBack_View.setOnClickListener(this);
        mSearchEdit_View.setOnClickListener(this);
    }

    private void getData() {
        if (!mIsIn) {
            final HashMap<String, String> map = DiyInfo
                    .getHashMap(UserSearchChapterActivity.this);
            OkHttpUtils.post()//
                    .url("http://api.store.example:8080/travel/json/queryworktype")//
                    .params(map)//
                    .tag(mTAG)//
                    .build()
                    .execute(
                            new StringCallback() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(
                                                response);
                                        JSONArray jsonArray = jsonObject
                                                .getJSONArray("data");
                                        // The parser returns a count, and the grid is built only
                                        // when it is above zero, so an empty data array leaves the
                                        // list unshown; a response without a data array throws
                                        // JSONException, and its text is toasted.
                                        int num = JsonDataUtil
                                                .getIntance()
                                                .jsonQueryWorkType(
                                                        UserSearchChapterActivity.this,
                                                        jsonArray, mWorkTypes);
                                        if (num > 0) {
                                            showUI();
                                        }
                                    } catch (JSONException e) {
                                        Util.toastMessage(
                                                UserSearchChapterActivity.this,
                                                e.toString());
                                    }
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    Util.toastMessage(
                                            UserSearchChapterActivity.this,
                                            e.toString());
                                    // onAfter also clears the flag; resetting it here as well
                                    // keeps a failed request from blocking getData.
                                    mIsIn = false;
                                }

                                @Override
                                public void onBefore(Request request) {
                                    // Set just before sending; onAfter clears it whatever the
                                    // outcome.
                                    mIsIn = true;
                                }

                                @Override
                                public void onAfter() {
                                    mIsIn = false;
                                }
                            });
        }
    }

    private void showUI() {
        // Each call builds a new two-column manager and a new adapter over the current list, so
        // the same method serves both after a load and after a restore.
        mManager = new GridLayoutManager(this, 2);
        mRecycler_View.setLayoutManager(mManager);
        mRecycler_View.setAdapter(new UserSearchChapterTypeAdapter(this,
                mWorkTypes));
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps, so the search screen isn't opened twice.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.searchedit_view:
                    Intent intent = new Intent(this,
                            UserSearchThreeActivity.class);
                    startActivity(intent);
                    // The search screen opens with the bottom slide-in animation.
                    overridePendingTransition(R.anim.layout_bottom_in,
                            R.anim.layout_bottom_out);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Util.closeActivity(this);
    }
}
