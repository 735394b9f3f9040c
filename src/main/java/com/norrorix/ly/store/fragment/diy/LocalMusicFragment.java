/*
 * Lists the device's music in a RecyclerView, fetched by MusicUtil.getMusics in an AsyncTask the
 * first time the fragment is both prepared and visible. The list and the mIsPrepared and mIsLoaded
 * flags are saved in the bundle. A recreated fragment that had finished loading therefore rebuilds
 * its MusicAdapter from the saved list without querying again. The host activity must implement
 * MusicAdapter.ControlMediaPlayerFilter, since showUI casts it.
 */
package com.norrorix.ly.store.fragment.diy;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.MusicAdapter;
import com.norrorix.ly.store.bean.MusicInfo;
import com.norrorix.ly.store.utils.diy.MusicUtil;
import com.norrorix.ly.store.view.BaseFragment;

import java.util.ArrayList;

public class LocalMusicFragment extends BaseFragment{
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();

	private View mView;
	private AnimationDrawable mAnimationDrawable;
	private RecyclerView mRecycler_View;
	private RelativeLayout mLoad_View;
	private MusicAdapter mAdapter;
	
	private boolean mIsPrepared = false;
	private boolean mIsLoaded = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(mView == null){
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
		}else{
			ViewGroup parent = (ViewGroup) mView.getParent();
			if(parent != null){
				parent.removeView(mView);
			}
		}
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("musicList",mMusicList);
		outState.putBoolean("isPrepared", mIsPrepared);
		outState.putBoolean("isLoaded", mIsLoaded);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initUI();
		
		if(savedInstanceState == null){
			mIsPrepared = true;
			lazyLoad();
		}else{
			mIsPrepared = savedInstanceState.getBoolean("isPrepared");
			mIsLoaded = savedInstanceState.getBoolean("isLoaded");
			// The saved list is reused only when both flags are set; otherwise lazyLoad decides,
			// and it does nothing while the fragment is not visible.
			if(mIsPrepared && mIsLoaded){
				mMusicList = (ArrayList<MusicInfo>) savedInstanceState.getSerializable("musicList");
				showUI();
			}else{
				lazyLoad();
			}
		}
	}

	private void initUI() {
		mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
	}

	@Override
	protected void lazyLoad() {
		if( getActivity() == null || getActivity().isFinishing() || !mIsPrepared || !mIsVisible){
			return;
		}
		
		// An empty list triggers a load on every visible call, including when the last query found
		// no music. A filled list was always followed by showUI, so mAdapter exists for the
		// refresh.
		if(mMusicList.size() == 0){
			getDatas();
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void getDatas() {
		new AsyncTask<Void, Void, ArrayList<MusicInfo>>() {
			@Override
			protected void onPreExecute() {
				// Unlike the image fragments, the list is not hidden during the load; only the
				// loading view and its animation are shown.
				mLoad_View.setVisibility(View.VISIBLE);
				if (!mAnimationDrawable.isRunning()) {
					mAnimationDrawable.start();
				}
			}

			@Override
			protected ArrayList<MusicInfo> doInBackground(Void... params) {
				return MusicUtil.getIntance().getMusics(getActivity());
			}

			@Override
			protected void onPostExecute(ArrayList<MusicInfo> result) {
				mMusicList = result;
				mIsLoaded = true;
				
				mLoad_View.setVisibility(View.GONE);
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
				}

				showUI();
			}
		}.execute();
	}

	private void showUI() {
		// A new adapter replaces any earlier one on each call.
		mAdapter = new MusicAdapter(getActivity(),mRecycler_View,(MusicAdapter.ControlMediaPlayerFilter) getActivity(),mMusicList,2);
		mRecycler_View.setAdapter(mAdapter);
		mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
	}

}
