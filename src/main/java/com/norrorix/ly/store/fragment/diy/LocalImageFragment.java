/*
 * Hosts either ImageCategoryFragment or ImageShowFragment as a child in R.id.content_view, chosen
 * by mCurrentItem, and builds it only when the inherited mIsVisible flag is set and the activity
 * is ready. onActivityCreated publishes the instance through the static mIntance and calls
 * lazyLoad. lazyLoad hides every child already held, then adds or shows the chosen one, all in a
 * single transaction.
 */
package com.norrorix.ly.store.fragment.diy;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.view.BaseFragment;

public class LocalImageFragment extends BaseFragment {
	public static LocalImageFragment mIntance;

	private View mView;
	private ImageCategoryFragment mCategoryFragment;
	private ImageShowFragment mShowFragment;
	private FragmentTransaction mTransaction;

	/**
	 * Simple class names used as fragment tags: index 0 for the category child and 1 for the show
	 * child.
	 */
	private final String[] mArrs = { ImageCategoryFragment.class.getSimpleName(), ImageShowFragment.class.getSimpleName() };
	private boolean mIsPrepared = false;
	private int mCurrentItem;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(mView == null){
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_fragment_without_header, null);
		}else{
			ViewGroup parent = (ViewGroup) mView.getParent();
			if(parent != null){
				parent.removeView(mView);
			}
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mIntance = this;
		mIsPrepared = true;
		lazyLoad();
	}

	@Override
	protected void lazyLoad() {
		// Nothing happens until onActivityCreated has set mIsPrepared and the fragment is visible.
		if( getActivity() == null || getActivity().isFinishing() || !mIsPrepared || !mIsVisible){
			return;
		}
		setTabSelection();
	}
	
	private void setTabSelection() {
		mTransaction = getChildFragmentManager().beginTransaction();
		if (mCategoryFragment == null) {
			// After recreation the child manager has already re-added the category fragment, so
			// looking it up by tag avoids adding a second copy.
			mCategoryFragment = (ImageCategoryFragment) getChildFragmentManager().findFragmentByTag(mArrs[0]);
		}
		hideFragments();
		switch (mCurrentItem) {
		case 0:
			if (mCategoryFragment == null) {
				mCategoryFragment = new ImageCategoryFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("fromType",0);
				mCategoryFragment.setArguments(bundle);
				mTransaction.add(R.id.content_view, mCategoryFragment, mArrs[0]);
			} else {
				mTransaction.show(mCategoryFragment);
			}
			break;
			
		case 1:
			if (mShowFragment == null) {
				mShowFragment = new ImageShowFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("fromType",1);
				mShowFragment.setArguments(bundle);
				mTransaction.add(R.id.content_view, mShowFragment, mArrs[1]);
			} else {
				mTransaction.show(mShowFragment);
			}
			break;

		default:
			break;
		}

		// commitAllowingStateLoss does not throw if state was already saved, at the cost that this
		// change may be lost on restore.
		mTransaction.commitAllowingStateLoss();
	}

	private void hideFragments() {
		if (mCategoryFragment != null) {
			mTransaction.hide(mCategoryFragment);
		}

		if (mShowFragment != null) {
			mTransaction.hide(mShowFragment);
		}
	}
}
