/*
 * Shows a reward dialog with a spinning decoration and a feed ad centered over a mask image.
 * Callers use the static starter, which stores the button listener in a static field and passes
 * the texts as intent extras. onCreate sizes the layout, starts the spin, fills the texts through
 * initData and then attaches the ad held by FeedAdManager. The back key is swallowed, and
 * onDestroy releases the ad, stops the animation and drops the listener once the dialog is
 * finishing.
 */
package com.belvalix.answer.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.liquid.box.base.AppBoxBaseActivity;
import com.liquid.union.sdk.UnionFeedAd;
import com.belvalix.answer.R;
import com.belvalix.answer.customview.BtnsView;
import com.belvalix.answer.entity.AdDialogData;

import common.EventParams;
import common.EventReporter;
import common.RichTextHandler;
import common.RichText;
import common.FeedAdManager;
import common.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdDialogActivity extends AppBoxBaseActivity {

    private String logTag = AdDialogActivity.class.getSimpleName();

    private int screenWidth;
    private int screenHeight;
    private int contentWidth;
    private int contentHeight;

    private static float widthRatio = 0.79f;
    private static float heightRatio = 0.37f;
    private AdDialogData adDialogData;
    private ImageView typeImage;
    private ImageView runImage;
    private TextView descView;
    private TextView titleView;
    private BtnsView btnsView;
    private Button goDetailButton;
    private TextView gameGetView;
    private LinearLayout adViewLayout;
    private UnionFeedAd feedAd;
    private ImageView maskImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        // Leaves 60 px of side margin in total, so a 1080 px wide screen gives a 1020 px wide ad
        // area; the value is in raw pixels, so the margin looks physically smaller on denser
        // screens.
        contentWidth = screenWidth - 60;
        contentHeight = (int) (screenHeight * heightRatio);

        String json = getIntent().getStringExtra("json");
        String strMessageInfo = getIntent().getStringExtra("strMessageInfo");
        boolean isLookVideo = getIntent().getBooleanExtra("isLookVideo", false);
        String from = getIntent().getStringExtra("from");

        setContentView(R.layout.ad_dialog_activity);

        typeImage = findViewById(R.id.img_type);
        runImage = findViewById(R.id.img_run);
        descView = findViewById(R.id.desc);
        titleView = findViewById(R.id.title);
        btnsView = findViewById(R.id.btns);
        goDetailButton = findViewById(R.id.go_detail);
        gameGetView = findViewById(R.id.title2);
        adViewLayout = findViewById(R.id.ad_view);
        maskImage = findViewById(R.id.mask_img);

        // One params object is shared by the ad container and the mask, so both get the same width
        // and stay centered on top of each other, while the height follows their content.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(contentWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adViewLayout.setLayoutParams(relativeParams);
        maskImage.setLayoutParams(relativeParams);


        // The pivot is the view's own center, so runImage spins in place: one full turn every 2000
        // ms at even speed, repeated until onDestroy clears it.
        Animation loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();//动画匀速
        loadingAnimation.setFillAfter(true);//设置动画结束时的状态保持为结束时的状态
        loadingAnimation.setDuration(2000);//设置动画时长
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(lin);//匀速
        runImage.startAnimation(loadingAnimation);

        // Texts and the type image are filled before the ad is attached; initData can return early
        // when the parsed data is null, and the ad is still attached afterwards.
        initData(json, strMessageInfo, isLookVideo, from);
        feedAd = FeedAdManager.getInstance().getFeedAd();
        List<View> clickViews = new ArrayList<>();
        clickViews.add(goDetailButton);
        // With no ad ready in FeedAdManager the container keeps its layout content. Old children
        // are removed first so only this ad view is shown, goDetailButton is handed to the ad as
        // its click view, and render runs only after the view is in the layout.
        if (feedAd != null) {
            LogUtil.d("devlog", "unionFeedAd.getView().getHeight()" + feedAd.getView().getHeight());
            adViewLayout.removeAllViews();
            feedAd.setClickViews(clickViews);
            adViewLayout.addView(feedAd.getView());
            feedAd.render();
        }
    }

    /**
     * Takes its text from one of two sources. With no JSON, isLookVideo picks a fixed heading
     * ("奖励已翻倍" or "获得奖励") and setPluginData builds the buttons. With JSON, every text and the
     * buttons come from the parsed AdDialogData. Either way one u_show_ad_dialog event is reported
     * unless the parsed data is null, and dialogType then picks the title image.
     */
    public void initData(String json, String strMessageInfo, boolean isLookVideo, String from) {
        // The default 1 is kept in the no-JSON branch, so that branch always shows
        // dialog_title_tips1.
        int dialogType = 1;
        LogUtil.d(logTag, "json>>>>" + json);
        if (TextUtils.isEmpty(json)) {
            btnsView.setPluginData(isLookVideo, this, from);
            if (isLookVideo) {
                descView.setText("奖励已翻倍");
                HashMap<String, String> paramsShowAdDialog = EventParams.create(null, null, null, null, null);
                // In this branch the event's dialogType carries the caller's from string rather
                // than a number.
                paramsShowAdDialog.put("dialogType", from);
                paramsShowAdDialog.put("strTitleInfo", "奖励已翻倍");
                EventReporter.report("u_show_ad_dialog", paramsShowAdDialog);
            } else {
                descView.setText("获得奖励");
                HashMap<String, String> paramsShowAdDialog = EventParams.create(null, null, null, null, null);
                paramsShowAdDialog.put("dialogType", from);
                paramsShowAdDialog.put("strTitleInfo", "获得奖励");
                EventReporter.report("u_show_ad_dialog", paramsShowAdDialog);
            }
            titleView.setText(RichText.format(strMessageInfo, new RichTextHandler()));
        } else {
            adDialogData = new Gson().fromJson(json, AdDialogData.class);

            // Returns before the event and before the title image is set, leaving those views as
            // the layout defines them.
            if (adDialogData == null) {
                return;
            }
            dialogType = adDialogData.getDialogType();
            HashMap<String, String> paramsShowAdDialog = EventParams.create(null, null, null, null, null);
            paramsShowAdDialog.put("dialogType", dialogType + "");
            paramsShowAdDialog.put("strTitleInfo", adDialogData.getStrTitleInfo());
            EventReporter.report("u_show_ad_dialog", paramsShowAdDialog);
            btnsView.setButtons(adDialogData.getPBtnsInfo(), this);
            // An empty title still gets the fixed "获得奖励" text, whereas empty message and game
            // texts hide their views.
            if (TextUtils.isEmpty(adDialogData.getStrTitleInfo())) {
                descView.setText("获得奖励");
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(RichText.format(adDialogData.getStrTitleInfo(), new RichTextHandler()));
            }
            if (TextUtils.isEmpty(adDialogData.getStrMessageInfo())) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(RichText.format(adDialogData.getStrMessageInfo(), new RichTextHandler()));
            }
            if (TextUtils.isEmpty(adDialogData.getStrGameGetInfo())) {
                gameGetView.setVisibility(View.GONE);
            } else {
                gameGetView.setVisibility(View.VISIBLE);
                gameGetView.setText(RichText.format(adDialogData.getStrGameGetInfo(), new RichTextHandler()));
            }
        }

        // Maps the type to a title image, for example parsed type 3 to dialog_title_tips3. Types 1
        // and 7 share dialog_title_tips1, and any value outside 1 to 10 leaves the background
        // unchanged.
        switch (dialogType) {
            case 1:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips1);
                break;
            case 2:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips2);
                break;
            case 3:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips3);
                break;
            case 4:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips4);
                break;
            case 5:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips5);
                break;
            case 6:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips6);
                break;
            case 7:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips1);
                break;
            case 8:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips8);
                break;
            case 9:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips9);
                break;
            case 10:
                typeImage.setBackgroundResource(R.drawable.dialog_title_tips10);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad is released here because this activity attached it; the animation is cleared
        // since it repeats forever.
        if (feedAd != null) {
            feedAd.release();
        }
        if (runImage != null) {
            runImage.clearAnimation();
        }
        // A finished dialog lets go of its listener and the screen it holds; a rotated one keeps it.
        if (isFinishing()) {
            mDialogCallBack = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //如果是按返回，则拦截
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up back-key events are consumed, so the back key never closes the dialog;
        // all other keys take the default path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Button listener kept in mDialogCallBack; this class only stores and clears it.
     */
    public interface AdDialogCallBack {
        public void onBtnClick(String type);
    }

    /**
     * Static, so each start replaces the listener for every dialog instance. It is set before the
     * intent is sent, so it is already in place when the activity is created, and cleared when a
     * dialog finishes.
     */
    public static AdDialogCallBack mDialogCallBack;

    /**
     * json may be null or empty to get the no-JSON content built from strMessageInfo, isLookVideo
     * and from. When json has text, those three values are not used by initData.
     */
    public static void startAdDialogActivity(Context context, String json, String strMessageInfo, AdDialogCallBack listener, boolean isLookVideo, String from) {
        mDialogCallBack = listener;
        Intent intent = new Intent(context, AdDialogActivity.class);
        intent.putExtra("json", json);
        intent.putExtra("strMessageInfo", strMessageInfo);
        intent.putExtra("isLookVideo", isLookVideo);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Returns a fixed page identifier to the base activity.
     */
    @Override
    public String getPageId() {
        return "p_ad_page";
    }

}
