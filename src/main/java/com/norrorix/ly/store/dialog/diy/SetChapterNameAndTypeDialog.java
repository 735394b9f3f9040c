/*
 * Collects a chapter title from a text field and a chapter type chosen from a four-column grid,
 * then passes both to the filter when save is pressed. The adapter reports each choice by calling
 * chooseChapterType on this dialog, which stores it in mType. The save handler reads the current
 * title text and mType at click time. The constructor shows the dialog, sets its width, and then
 * builds the views, the click handler and the grid in that order.
 */
package com.norrorix.ly.store.dialog.diy;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.adapter.diy.SetChapterNameAndTypeAdapter;
import com.norrorix.ly.store.utils.Util;

import java.util.ArrayList;
import java.util.Map;

/**
 * 创建章节时设置章节标题和类型
 *
 */
public class SetChapterNameAndTypeDialog implements SetChapterNameAndTypeAdapter.ChooseChapterTypeFilter {

    private Dialog mDialog;
    private EditText mTitle_EditText;
    private Context mContext;
    private CreateChapterSetNameAndTypeFilter mFilter;
    private Button mSure_Btn;
    private SetChapterNameAndTypeAdapter mAdapter;
    private RecyclerView mRecycler_View;
    private RecyclerView.LayoutManager mManager;
    private ArrayList<Map<String, Object>> mTypes = new ArrayList<Map<String, Object>>();
    /**
     * Stays at the int default of 0 until the adapter reports a choice, so saving without picking
     * a type sends 0.
     */
    private int mType;//章节类型

    public interface CreateChapterSetNameAndTypeFilter {
        void createChapter(String chapterTitle, int chapterType);
    }

    public SetChapterNameAndTypeDialog(Context context, CreateChapterSetNameAndTypeFilter filter, ArrayList<Map<String, Object>> types) {
        mContext = context;
        mFilter = filter;
        mDialog = new Dialog(mContext, R.style.dialog);
        // Holds the caller's list reference and replaces the empty list from the field
        // initializer.
        mTypes = types;
        // The back key can cancel the dialog, but touching outside it cannot.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // The width is the screen width minus 40dp, converted to pixels. It is applied after
        // show() because the window attributes are changed on the window that is already shown.
        params.width = Util.getScreenWidth(mContext) - Util.dip2px(mContext, 40.0F);
        mDialog.getWindow().setAttributes(params);
        initUI();
        addEventListener();
        showUI();
    }

    private void initUI() {
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.layout_setchapternameandtype_dialog);
        mRecycler_View = (RecyclerView) window.findViewById(R.id.recycler_view);
        mTitle_EditText = (EditText) window.findViewById(R.id.title_edit);
        mSure_Btn = (Button) window.findViewById(R.id.save_btn);
    }

    private void addEventListener() {
        mSure_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before createChapter runs. The title is passed exactly
                // as typed, including an empty string.
                mDialog.dismiss();
                mFilter.createChapter(mTitle_EditText.getText().toString(), mType);
            }
        });
    }

    public void closeDialog() {
        mDialog.dismiss();
    }


    private void showUI() {
        mManager = new GridLayoutManager(mContext, 4);
        // Passes this dialog as the adapter's ChooseChapterTypeFilter so that taps on grid items
        // reach chooseChapterType.
        mAdapter = new SetChapterNameAndTypeAdapter(mContext, this, mTypes);
        mRecycler_View.setLayoutManager(mManager);
        mRecycler_View.setAdapter(mAdapter);
    }

    @Override
    public void chooseChapterType(int chapterType) {
        // Each call overwrites the previous choice, so the last type tapped is the one sent on
        // save.
        mType = chapterType;
    }

}
