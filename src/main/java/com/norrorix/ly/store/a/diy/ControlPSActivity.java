/*
 * Builds and drives a bottom editing panel for a picture-decorating screen. The constructor
 * inflates the panel into the given ResizeLayout and wires the four buttons: edit, text box,
 * chartlet and gif. Clicking a button, or a message on the handler, switches which sub-panel
 * (widgets, text settings, emoticons or cartoons) is visible. The static GetCocosMessages entry
 * reads a "types"/"message" pair from Cocos2dx local storage and posts the matching message.
 * Content lists are filled by CocosAddWidget and rebuilt by the flish* methods, which keep each
 * list's first child. GetCocosMessages needs getIntance to have created the instance first.
 */
package com.norrorix.ly.store.a.diy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.ly.store.R;
import com.norrorix.ly.store.utils.diy.CocosAddWidget;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.lib.ResizeLayout;

public class ControlPSActivity {
    
    /**弹出文字输入框的消息*/
    private static final int SET_TEXT = 1001;
    /**添加贴图的按钮*/
    private static final int SET_TIEZHI = 1002;
    /**添加动画的按钮*/
    private static final int SET_CARTOON = 1003;
    /**弹出文字设置框完成所有动画*/
    public static final int SET_TEXT_FINISH = 1004;
    /**运用单例创建，方便C++调用*/
    public static ControlPSActivity intance;
    /**获得底部动画布局*/
    private RelativeLayout butomRelativeLayout;
    /**设置文字布局*/
    private LinearLayout textsetLayout;
    /**嵌入的所有控件的布局*/
    private LinearLayout widgetLayout;
    /**设置文字颜色的布局*/
    private LinearLayout textcolorsetLayout;
    /**
     * Container passed with textcolorsetLayout to CocosAddWidget.addTextColor; it is found once in
     * showControlView and never shown or hidden here.
     */
    private RelativeLayout settextLayout;
    /**图层方面H_scrol按钮布局*/
    private LinearLayout hscrolLayout;
    /**此布局的所有按钮是固定的，用来执行PS方面的动作，单次只会出现一个*/
    private LinearLayout operationLayout;
    /**表情贴图布局*/
    private LinearLayout emoiconLayout;
    /**动画*/
    private LinearLayout cartoonLayout;
    /**
     * The four button fields are looked up in addOperation; buttonSelected and the listeners read
     * them, so addOperation must run before any click.
     */
    private LinearLayout edit_button;
    private LinearLayout text_box_button;
    private LinearLayout chartlet_button;
    private LinearLayout gif_button;
    private Activity activity;

    /**
     * Parent that receives the inflated panel; each construction adds one more panel to it.
     */
    private ResizeLayout mainLayout;
    /**
     * Only widthPixels is read, to make the panel span the full screen width.
     */
    private DisplayMetrics dm;

    /**
     * Field initializers, including handler and isFirst declared further down, run before this
     * body, so handler is already non-null when showControlView passes it to CocosAddWidget.
     */
    public ControlPSActivity(ResizeLayout mainLayout, Activity activity, DisplayMetrics dm) {
        this.mainLayout = mainLayout;
        this.activity = activity;
        this.dm = dm;
        showControlView();
    }

    /**
     * Lazily creates the single instance for the given activity. Later calls from the same activity
     * return it; a new decorating screen (another activity) gets a new panel in its own layout.
     */
    public static ControlPSActivity getIntance(ResizeLayout mainLayout, Activity activity, DisplayMetrics dm) {
        // Activities are compared by reference, so a new Activity object for the same screen also
        // gets a new instance.
        if (intance == null || intance.activity != activity) {
            intance = new ControlPSActivity(mainLayout, activity, dm);
        }
        return intance;
    }

    public void showControlView() {

        // Inflating with a null root discards the layout params of the XML root, which is why they
        // are set by hand just below.
        butomRelativeLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_editpicture, null);
        mainLayout.addView(butomRelativeLayout);

        // Width is the screen width in pixels and height wraps content; ALIGN_PARENT_BOTTOM is
        // honoured only when the parent lays out children as a RelativeLayout.
        RelativeLayout.LayoutParams hscrol_buttom = new RelativeLayout.LayoutParams(dm.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
        hscrol_buttom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        butomRelativeLayout.setLayoutParams(hscrol_buttom);

        operationLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.downline);

        hscrolLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.upline);

        widgetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.widgetLayout);
        textcolorsetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.textcolorsetLayout);
        settextLayout = (RelativeLayout) butomRelativeLayout.findViewById(R.id.settextLayout);
        textsetLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.textsetLayout);
        emoiconLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.emoiconLayout);
        cartoonLayout = (LinearLayout) butomRelativeLayout.findViewById(R.id.cartoonLayout);

        // Only the four content panels start hidden; hscrolLayout, operationLayout and the text
        // colour containers keep the visibility set in the XML.
        widgetLayout.setVisibility(View.GONE);
        textsetLayout.setVisibility(View.GONE);
        emoiconLayout.setVisibility(View.GONE);
        cartoonLayout.setVisibility(View.GONE);

        // 设置控件显示内容
        CocosAddWidget.getIntance(activity).addWidget(widgetLayout);
        CocosAddWidget.getIntance(activity).addTextColor(textcolorsetLayout, settextLayout, "", handler);
        CocosAddWidget.getIntance(activity).addEmoticon(emoiconLayout);
        addOperation();

    }

    /**
     * Finds each button, gives it an icon, label and listener; the selected look is applied later
     * by buttonSelected.
     */
    public void addOperation() {
        // The edit button opens the text settings (colour and text) of the selected widget.
        edit_button = (LinearLayout) butomRelativeLayout.findViewById(R.id.edit_button);
        edit_button.setOnClickListener(new TextSetListener());

        // Every button holds children with the same ids R.id.image and R.id.text, so the lookup
        // must start from the button itself, not from butomRelativeLayout.
        ImageView mImage = (ImageView) edit_button.findViewById(R.id.image);
        mImage.setBackground(activity.getResources().getDrawable(R.drawable.ic_ps_edit));
        TextView mText = (TextView) edit_button.findViewById(R.id.text);
        mText.setText("编辑");

        text_box_button = (LinearLayout) butomRelativeLayout.findViewById(R.id.text_box_button);
        ImageView mImage1 = (ImageView) text_box_button.findViewById(R.id.image);
        mImage1.setBackground(activity.getResources().getDrawable(R.drawable.ic_ps_text));
        TextView mText1 = (TextView) text_box_button.findViewById(R.id.text);
        mText1.setText("文本框");
        text_box_button.setOnClickListener(new TextboxListener());

        chartlet_button = (LinearLayout) butomRelativeLayout.findViewById(R.id.chartlet_button);
        ImageView mImage2 = (ImageView) chartlet_button.findViewById(R.id.image);
        mImage2.setBackground(activity.getResources().getDrawable(R.drawable.ic_ps_chartlet));
        TextView mText2 = (TextView) chartlet_button.findViewById(R.id.text);
        mText2.setText("贴图");
        chartlet_button.setOnClickListener(new EmocionListener());

        gif_button = (LinearLayout) butomRelativeLayout.findViewById(R.id.gif_button);
        ImageView mImage3 = (ImageView) gif_button.findViewById(R.id.image);
        mImage3.setBackground(activity.getResources().getDrawable(R.drawable.ic_ps_gif));
        TextView mText3 = (TextView) gif_button.findViewById(R.id.text);
        mText3.setText("动画");
        gif_button.setOnClickListener(new CartoonListener());

    }

    /**
     * 监听按钮选择
     * 
     * @param selected
     */
    private void buttonSelected(int selected) {
        // 1 marks the text box button, 2 the chartlet button and 3 the gif button: the chosen one
        // gets its "1" icon and the color_title_headbg text colour, the other two get their plain
        // icon and white text. The edit button is never changed, and any other value changes
        // nothing.
        switch (selected) {
            case 1:

                ImageView mImage = (ImageView) text_box_button.findViewById(R.id.image);
                mImage.setBackground(activity.getResources().getDrawable(R.drawable.ic_ps_text1));
                TextView mText = (TextView) text_box_button.findViewById(R.id.text);
                mText.setTextColor(activity.getResources().getColor(R.color.color_title_headbg));
                ImageView mImage1 = (ImageView) chartlet_button.findViewById(R.id.image);
                mImage1.setBackground(activity.getResources().getDrawable(R.drawable.ic_ps_chartlet));
                TextView mText1 = (TextView) chartlet_button.findViewById(R.id.text);
                mText1.setTextColor(activity.getResources().getColor(android.R.color.white));
                ImageView mImage2 = (ImageView) gif_button.findViewById(R.id.image);
                mImage2.setBackground(activity.getResources().getDrawable(R.drawable.ic_ps_gif));
                TextView mText2 = (TextView) gif_button.findViewById(R.id.text);
                mText2.setTextColor(activity.getResources().getColor(android.R.color.white));
                break;
            case 2:

                ImageView mImageq = (ImageView) text_box_button.findViewById(R.id.image);
                mImageq.setBackground(activity.getResources().getDrawable(R.drawable.ic_ps_text));
                TextView mTextq = (TextView) text_box_button.findViewById(R.id.text);
                mTextq.setTextColor(activity.getResources().getColor(android.R.color.white));
                ImageView mImage1q = (ImageView) chartlet_button.findViewById(R.id.image);
                mImage1q.setBackground(activity.getResources().getDrawable(R.drawable.ic_ps_chartlet1));
                TextView mText1q = (TextView) chartlet_button.findViewById(R.id.text);
                mText1q.setTextColor(activity.getResources().getColor(R.color.color_title_headbg));
                ImageView mImage2q = (ImageView) gif_button.findViewById(R.id.image);
                mImage2q.setBackground(activity.getResources().getDrawable(R.drawable.ic_ps_gif));
                TextView mText2q = (TextView) gif_button.findViewById(R.id.text);
                mText2q.setTextColor(activity.getResources().getColor(android.R.color.white));

                break;
            case 3:

                ImageView mImagew = (ImageView) text_box_button.findViewById(R.id.image);
                mImagew.setBackground(activity.getResources().getDrawable(R.drawable.ic_ps_text));
                TextView mTextw = (TextView) text_box_button.findViewById(R.id.text);
                mTextw.setTextColor(activity.getResources().getColor(android.R.color.white));
                ImageView mImage1w = (ImageView) chartlet_button.findViewById(R.id.image);
                mImage1w.setBackground(activity.getResources().getDrawable(R.drawable.ic_ps_chartlet));
                TextView mText1w = (TextView) chartlet_button.findViewById(R.id.text);
                mText1w.setTextColor(activity.getResources().getColor(android.R.color.white));
                ImageView mImage2w = (ImageView) gif_button.findViewById(R.id.image);
                mImage2w.setBackground(activity.getResources().getDrawable(R.drawable.ic_ps_gif1));
                TextView mText2w = (TextView) gif_button.findViewById(R.id.text);
                mText2w.setTextColor(activity.getResources().getColor(R.color.color_title_headbg));
                break;

        }
    }

    /**
     * 添加文字的OnClickListener监听
     */
    class TextboxListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shows the widget list and the operation row, hides the other three content panels,
            // then highlights the text box button.
            hscrolLayout.setVisibility(View.VISIBLE);
            textsetLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);
            widgetLayout.setVisibility(View.VISIBLE);
            operationLayout.setVisibility(View.VISIBLE);
            buttonSelected(1);
        }

    }

    /**
     * 贴图的OnClicklister监听
     */
    class EmocionListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shows only the emoticon list among the content panels and highlights the chartlet
            // button.
            hscrolLayout.setVisibility(View.VISIBLE);
            widgetLayout.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.VISIBLE);
            operationLayout.setVisibility(View.VISIBLE);
            buttonSelected(2);

        }

    }

    /**
     * 动画
     */
    class CartoonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Children are removed from the last index down to 1, so earlier indices stay valid
            // and child 0 is kept; with 4 children, indices 3, 2 and 1 are removed.
            int childCount = cartoonLayout.getChildCount();
            // 清除原来的cartoonLayout里的子view
            if (cartoonLayout != null && childCount > 1) {
                for (int i = childCount - 1; i >= 1; i--) {
                    cartoonLayout.removeViewAt(i);
                }
            }
            // 从1开始
            isFirst = 1;
            // The cartoon list is rebuilt from scratch on every click, with the counter reset to
            // 1.
            CocosAddWidget.getIntance(activity).addCartoon(cartoonLayout, isFirst);
            hscrolLayout.setVisibility(View.VISIBLE);
            widgetLayout.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.VISIBLE);
            operationLayout.setVisibility(View.VISIBLE);
            buttonSelected(3);

        }

    }

    /**
     * 添加文字界面的监听
     */
    class TextSetListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shows the text settings panel alone among the content panels and leaves the button
            // highlight unchanged.
            hscrolLayout.setVisibility(View.VISIBLE);
            widgetLayout.setVisibility(View.GONE);
            emoiconLayout.setVisibility(View.GONE);
            cartoonLayout.setVisibility(View.GONE);
            textsetLayout.setVisibility(View.VISIBLE);
            // 此界面需隐藏编辑界面的按钮,单击其他界面恢复
            operationLayout.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Counter passed to CocosAddWidget.addCartoon: each CartoonListener click resets it to 1, and
     * each flishCartoon raises it by one before refilling, so a click followed by two refreshes
     * passes 1, 2, then 3.
     */
    private int isFirst = 1;

    /**
     * 接收C++传递的布局要显示出来
     */
    private Handler handler = new Handler() {
        // Built with the no-argument Handler constructor, so it is bound to the looper of the
        // thread that constructed this object, and all visibility changes run there even when
        // messages are sent from another thread. Unlike the click listeners, no case calls
        // buttonSelected, so the button highlight stays as it was.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the widget list and the text settings together, and hides the operation
                // row while keeping its space.
                case SET_TEXT:
                    hscrolLayout.setVisibility(View.VISIBLE);
                    widgetLayout.setVisibility(View.VISIBLE);
                    emoiconLayout.setVisibility(View.GONE);
                    cartoonLayout.setVisibility(View.GONE);
                    textsetLayout.setVisibility(View.VISIBLE);
                    operationLayout.setVisibility(View.INVISIBLE);
                    break;
                case SET_TIEZHI:
                    hscrolLayout.setVisibility(View.VISIBLE);
                    widgetLayout.setVisibility(View.GONE);
                    textsetLayout.setVisibility(View.GONE);
                    cartoonLayout.setVisibility(View.GONE);
                    emoiconLayout.setVisibility(View.VISIBLE);
                    operationLayout.setVisibility(View.VISIBLE);
                    break;
                case SET_CARTOON:
                    hscrolLayout.setVisibility(View.VISIBLE);
                    widgetLayout.setVisibility(View.GONE);
                    textsetLayout.setVisibility(View.GONE);
                    emoiconLayout.setVisibility(View.GONE);
                    cartoonLayout.setVisibility(View.VISIBLE);
                    operationLayout.setVisibility(View.VISIBLE);
                    break;
                // Leaves the widget list and operation row showing; the text settings become
                // INVISIBLE, so the panel keeps its height.
                case SET_TEXT_FINISH:
                    hscrolLayout.setVisibility(View.VISIBLE);
                    widgetLayout.setVisibility(View.VISIBLE);
                    emoiconLayout.setVisibility(View.GONE);
                    cartoonLayout.setVisibility(View.GONE);
                    textsetLayout.setVisibility(View.INVISIBLE);
                    operationLayout.setVisibility(View.VISIBLE);
                    break;

            }

        }
    };

    /**
     * Called through GetCocosMessages; reads the pending request from Cocos2dx local storage and
     * turns it into one handler message.
     */
    public void runTimerTask() {
        Message msg = new Message();

        // Opens the "data" table of jsb.sqlite before the reads below; getItem depends on this
        // init.
        Cocos2dxLocalStorage.init("jsb.sqlite", "data");

        String message = Cocos2dxLocalStorage.getItem("message");
        String types = Cocos2dxLocalStorage.getItem("types");

        System.out.println("; types = " + types + "message = " + message);
        Log.i("zhuoran", "types = " + types + ";message = " + message);
        // types comes straight from Cocos2dxLocalStorage and may be null; any value other
        // than "1", "2" or "3" sends no message, so the panels stay as they were.
        if ("2".equals(types)) {
            // types "2" maps to SET_TEXT and is the only case that attaches the stored message
            // text to the Message.
            msg.what = SET_TEXT;
            msg.obj = message;
            handler.sendMessage(msg);
        } else if ("1".equals(types)) {
            msg.what = SET_TIEZHI;
            handler.sendMessage(msg);
        } else if ("3".equals(types)) {
            msg.what = SET_CARTOON;
            handler.sendMessage(msg);
        }
    }

    /**
     * 删除除了第一个view
     * 
     * @param layout
     */
    private void removeAllView_Except_First(LinearLayout layout) {
        // Does nothing for a null layout or one with zero or one child; otherwise keeps only child
        // 0, removing from the end as in CartoonListener.
        if (layout != null) {
            int childCount = layout.getChildCount();
            // 清除原来的子view
            if (childCount > 1) {
                for (int i = childCount - 1; i >= 1; i--) {
                    layout.removeViewAt(i);
                }
            }
        }
    }

    /**
     * 刷新动画的布局--在添加后执行
     */
    public void flishCartoon() {
        // Clears the list, then raises isFirst before refilling, so each refresh after a click
        // passes a value one higher than the last.
        removeAllView_Except_First(cartoonLayout);
        isFirst++;
        CocosAddWidget.getIntance(activity).addCartoon(cartoonLayout, isFirst);
    }

    /**
     * Rebuilds the widget list: clears all but the first child, then fills it again through
     * CocosAddWidget.
     */
    public void flishWidget() {
        removeAllView_Except_First(widgetLayout);
        CocosAddWidget.getIntance(activity).addWidget(widgetLayout);
    }

    /**
     * Rebuilds the emoticon list in the same way, keeping its first child.
     */
    public void flishEmotion() {
        removeAllView_Except_First(emoiconLayout);
        CocosAddWidget.getIntance(activity).addEmoticon(emoiconLayout);
    }

    /**
     * Static entry point for the native side; it acts on the most recent instance made by
     * getIntance, so that call must come first.
     */
    public static void GetCocosMessages() {
        intance.runTimerTask();
    }

}
