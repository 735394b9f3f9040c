/*
 * Shows a list of strings in a horizontal RecyclerView inside a popup, with the popup itself
 * passed to the adapter; it registers no event handlers of its own.
 */
package com.norrorix.ly.store.view.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.GroupPopupAdapter;
import com.norrorix.ly.store.utils.recyclerview.WrapLinearLayoutManager;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class GroupPopupWindow extends BasePopupWindow{
	private ArrayList<String> mStringList = new ArrayList<String>();
	private Context mContext;
	private RecyclerView mRecycler_View;
	
	public GroupPopupWindow(Context context,ArrayList<String> stringList,int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.layout_group_top_popup, null), width, height);
		mContext=context;
		mStringList=stringList;
		setAnimationStyle(R.style.Popup_Animation_Alpha);
		showUI();
	}

	@Override
	public void initViews() {
		mRecycler_View=(RecyclerView)findViewById(R.id.recycler_view);
		mRecycler_View.setLayoutManager(new WrapLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
	}
	private void showUI(){
		// mRecycler_View is assigned only in initViews, so that must have run before the
		// constructor reaches this call.
		mRecycler_View.setAdapter(new GroupPopupAdapter(mContext, mStringList, GroupPopupWindow.this));
	}
	
	@Override
	public void initEvents() {	
		
	}

}
