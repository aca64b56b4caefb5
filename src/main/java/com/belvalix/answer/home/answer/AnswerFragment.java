/*
 * Drives the guessing screen: it fetches one question at a time from the server, shows either a
 * video or an audio header with a list of answer choices, plays the clip, submits the chosen
 * answer and shows the result dialog. loadQuestion is the hub. Lifecycle callbacks, EventBus
 * messages, account changes and the result-dialog callbacks all route into it. Its success path
 * rebinds the headers, rebuilds the answer list and starts playback through playCurrent 500 ms
 * later. Playback state lives in videoMode, dialogShowing and the cached/playing URL pairs, which
 * decide whether a visibility change resumes the current clip or starts it again. EventBus and the
 * account listener are registered in onCreateView and removed in onDestroyView, so events only
 * arrive while the view exists.
 */
package com.belvalix.answer.home.answer;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;

import com.airbnb.lottie.LottieAnimationView;
import com.app.hubert.guide.model.HighLight;
import com.melneza.retrofithttp.GsonUtils;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;
import com.liquid.box.fragment.BaseFragment;
import com.liquid.box.message.AnswerRefreshMessageEvent;
import com.liquid.box.message.BarrageMessageEvent;
import com.liquid.box.message.BoxGuideMessage;
import com.liquid.box.message.LuckyPhoneEvent;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionBannerAd;
import com.belvalix.answer.R;
import com.belvalix.answer.customview.MusicHeaderView;
import com.belvalix.answer.customview.TitleView;
import com.belvalix.answer.customview.VideoHeaderView;
import app.answer.AnswerListAdapter;
import com.belvalix.answer.home.answer.entity.AnswerEntity;
import com.belvalix.answer.home.answer.entity.InviteDataEntity;
import com.belvalix.answer.home.answer.entity.LottieEntry;
import com.belvalix.answer.home.answer.entity.LuckListEntry;
import com.belvalix.answer.home.answer.entity.NewUserEntry;
import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.belvalix.answer.home.video.AnswerVideoPlayer;

import ddcg.StatusBarUtil;
import ddcg.AccountManager;
import ddcg.BaseCallBack;
import ddcg.EventTracker;
import ddcg.AppConfig;
import ddcg.DialogHelper;
import ddcg.DensityUtil;
import ddcg.ClickUtil;
import ddcg.SpanUtil;
import ddcg.VideoPlayerManager;
import ddcg.AdConfig;
import ddcg.AudioPlayer;
import ddcg.ClipBoardUtil;
import ddcg.ToastUtil;
import ddcg.GuideFactory;
import ddcg.GuideController;
import ddcg.GuideStateListener;
import ddcg.GuideLayoutListener;
import ddcg.GuideScreen;
import ddcg.HighlightConfig;
import ddcg.LogUtil;
import ddcg.NetworkUtil;
import ddcg.SpUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the favorite button, and
 * AccountManager.AccountStateListener so that any login state change reloads the question.
 */
public class AnswerFragment extends BaseFragment implements View.OnClickListener, AccountManager.AccountStateListener {

    private TextView titleTextView;
    private LinearLayout guideRedLayout;
    private RecyclerView questionRecyclerView;
    /**
     * Invite rule last reported by the server and sent in the share broadcast. Both the question
     * response and the invite-data response overwrite it.
     */
    private int inviteRule = 0;
    //单选题答案
    private AnswerListAdapter answerAdapter;
    private View rootView;
    /**
     * True while one of the fragment's own dialogs (lucky box, new-user, inviter) is on screen.
     * playCurrent does nothing while it is set, and each dialog's close handler clears it and
     * restarts playback.
     */
    private boolean dialogShowing = false;
    private QuestionEntity question;
    /**
     * Set just before an answer request goes out and cleared in both response paths. submitAnswer
     * returns early while it is true, so only one submission is in flight at a time.
     */
    protected AtomicBoolean answerSubmitting = new AtomicBoolean(false);
    private List<QuestionEntity.AnswerListBean> answerList;
    /**
     * Player from AudioPlayer.getMusicPlayer(). It is used whenever the video branch does not
     * apply.
     */
    private AudioPlayer musicPlayer;
    /**
     * Becomes true once a response carried invite data with a task status other than -5. From then
     * on, every onResume that resumes the same clip also refetches invite data.
     */
    private boolean updateShareData = false;
    private VideoHeaderView videoHeaderView;
    private RelativeLayout containerLayout;
    private TitleView titleView;
    private MusicHeaderView musicHeaderView;
    /**
     * The cached URLs hold what should be playing and the playing URLs hold what playCurrent last
     * started. A visibility change resumes the player only when the pair for the current mode
     * matches. After a new question loads, the cached values hold the newly proxied play URL until
     * playCurrent overwrites both, so the comparison decides between resuming and starting fresh.
     */
    private String cachedAudioUrl;
    private String cachedVideoUrl;
    private String playingAudioUrl;
    private String playingVideoUrl;
    /**
     * Chooses which header and player are active. It is set per question from show_video, where 1
     * selects video. It starts as true, so stop and pause calls made before the first response
     * target the video player if one exists.
     */
    private boolean videoMode = true;
    private ImageView favoriteIconView;
    private LottieAnimationView favoriteAnimationView;
    private RelativeLayout favoriteLayout;
    private LottieAnimationView coinAnimationView;
    private TextView coinTextView;
    private View contentLayout;
    private View answerHeadLayout;
    /**
     * Like state read from the raw question JSON. 0 and -1 render as not liked, -2 hides the
     * favorite button, and any other value renders as liked. onClick flips it to 1 or 0 before its
     * request.
     */
    private int likeStatus = 0;
    public boolean pendingFlag = false;
    private GuideController guideController;
    private GuideController withdrawGuideController;
    private RelativeLayout pairedBgLayout;
    private TextView pairedCountView;
    /**
     * Time of the last accepted tap on the streak badge, used for a 1000 ms debounce.
     */
    private long lastClickTime = 0;
    private TextView endTextView;
    /**
     * total_game_count of the question whose streak was last written to the badge. The badge text
     * changes only when a new question reports a different value.
     */
    private int lastTotalGameCount = 0;
    private LinearLayout networkEmptyLayout;
    /**
     * Set by BoxGuideMessage code 2 to defer a reload until the next onResume, which clears it
     * before reloading.
     */
    private boolean refreshPending;
    /**
     * Taken when a question response is shown, then passed to the result dialog together with the
     * submitted answer's result.
     */
    private long startTime;
    /**
     * Created in onCreateView and nulled in onDestroyView. It is handed to every result and error
     * dialog opened by submitAnswer.
     */
    private RewardCallback rewardCallback;

    /**
     * Bridges the result dialogs back into the fragment. It holds the fragment only through a
     * WeakReference, so a dialog that outlives the fragment does not keep it reachable, and each
     * method checks the referent before acting. Every callback moves to a question and re-enables
     * title coin updates, which submitAnswer turned off.
     */
    static class RewardCallback implements DialogHelper.AnswerResultListener {

        WeakReference<AnswerFragment> fragmentRef;

        public RewardCallback(AnswerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onWatchAd() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                LogUtil.d("AnswerFragment", "onWatchAd");
                // With a current question, the request retries it by sending is_relive "1" and
                // that question's id. Without one, it asks for a fresh question with "0"/"0".
                if (fragmentRef.get().question == null) {
                    fragmentRef.get().loadQuestion("0", "0");
                } else {
                    fragmentRef.get().loadQuestion("1", fragmentRef.get().question.getQuestion_id());
                }
                // No coin animation runs on this path, so the title is refreshed right away
                // instead of waiting for the animation end listener.
                fragmentRef.get().titleView.setCanUpdateCoin(true);
                fragmentRef.get().refreshTitleView();
            }
        }

        @Override
        public void onReward() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                LogUtil.d("AnswerFragment", "onReward");
                // Moves on to a new question, then plays the coin sound and the coin Lottie. The
                // animation's end listener from initViews hides the Lottie, pulses the coin text
                // and refreshes the title.
                fragmentRef.get().loadQuestion("0", "0");
                AudioPlayer.getSoundPlayer().playSound(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
                fragmentRef.get().titleView.setCanUpdateCoin(true);
                fragmentRef.get().coinAnimationView.setVisibility(View.VISIBLE);
                fragmentRef.get().coinAnimationView.playAnimation();
            }
        }

        @Override
        public void onRewardDouble() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                LogUtil.d("AnswerFragment", "onRewardDouble");
                // Same visible effects as onReward: next question, coin sound and coin animation,
                // with coin updates re-enabled first.
                fragmentRef.get().loadQuestion("0", "0");
                fragmentRef.get().titleView.setCanUpdateCoin(true);
                AudioPlayer.getSoundPlayer().playSound(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
                fragmentRef.get().coinAnimationView.setVisibility(View.VISIBLE);
                fragmentRef.get().coinAnimationView.playAnimation();
            }
        }

        @Override
        public void onJump() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                LogUtil.d("AnswerFragment", "onJump");
                // Skipping loads a new question and refreshes the title immediately, with no sound
                // or coin animation.
                fragmentRef.get().loadQuestion("0", "0");
                fragmentRef.get().titleView.setCanUpdateCoin(true);
                fragmentRef.get().refreshTitleView();
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AnswerVideoPlayer.isFragmentVisible = isVisibleToUser;
        if (isVisibleToUser && !fragmentHidden) {
            initStatusBar();
            refreshTitleView();
        }
        if (musicPlayer != null && question != null) {

            if (isVisibleToUser && !fragmentHidden) {
                // The player resumes only when the clip last started is still the one to play. For
                // example, after a new question loads, the cached URL has been replaced, the
                // comparison fails, and playCurrent starts the new clip instead.
                if ((!videoMode && cachedAudioUrl.equals(playingAudioUrl)) ||
                        (videoMode && cachedVideoUrl.equals(playingVideoUrl))) {
                    resumePlayer();
                } else {
                    if (question == null) {
                        loadQuestion("0", "0");
                    } else {
                        playCurrent();
                    }
                }
            } else {
                // Leaving the page, or being hidden, pauses whichever player the current mode
                // uses.
                pausePlayer();
            }
        }
    }

    /**
     * Swaps the content for the network-error layout. Tapping that layout retries loadQuestion
     * with empty parameters, and a later successful response hides it again.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            contentLayout.setVisibility(View.INVISIBLE);
            networkEmptyLayout.setVisibility(View.VISIBLE);
            networkEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQuestion("", "");
                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            networkEmptyLayout.setVisibility(View.GONE);
        }
    }

    private void refreshTitleView() {
        if (titleView != null) {
            titleView.refresh();
        }
    }

    /**
     * Starts the current question's media, but only while the page is visible and none of the
     * fragment's dialogs is up. The video branch needs video mode, an inflated player and a video
     * URL. Otherwise, including video mode with no video URL, the audio URL goes to the music
     * player. The started URL is recorded in both the playing and cached fields, so later
     * visibility changes resume it instead of restarting it.
     */
    private void playCurrent() {
        if (getUserVisibleHint() && !dialogShowing) {
            if (videoMode && videoHeaderView != null && videoHeaderView.videoPlayer != null
                    && question != null && question.getVideo_url() != null) {
                videoHeaderView.videoPlayer.setUp(question.getVideo_url(), 0);
                // On a non-Wi-Fi network, the player's data-usage prompt is shown unless
                // JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED already reports it. startVideo is called
                // either way.
                if (!NetworkUtil.isWifi(getContext())
                        && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                    videoHeaderView.videoPlayer.showWifiDialog();
                }
                videoHeaderView.videoPlayer.startVideo();
                playingVideoUrl = question.getVideo_url();
                cachedVideoUrl = question.getVideo_url();

            } else if (musicPlayer != null && question != null) {
                musicPlayer.play(question.getPlay_url());
                playingAudioUrl = question.getPlay_url();
                cachedAudioUrl = question.getPlay_url();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are bound before the first request so its response can fill them; that first
        // request sends is_relive "0" and an empty id. The AccountManager and EventBus
        // registrations pair with their removal in onDestroyView. rewardCallback exists before any
        // answer can be tapped, because the answer list is only built after the asynchronous
        // question response arrives.
        rootView = inflater.inflate(R.layout.fragment_answer, container, false);
        initViews();
        loadQuestion("0", "");
        AccountManager.getInstance().addListener(this);
        checkNewUserInvite();
        LogUtil.d("setUserVisibleHint", ">>onCreateView ");
        loadLuckyBox();
        EventBus.getDefault().register(this);
        rewardCallback = new RewardCallback(this);
        return rootView;
    }

    /**
     * Runs only when the lucky-box switch is 1. The dialog opens if at least one lucky_list entry
     * has button_status 1 or 2: statuses [0, 2] open it, while [0, 0] do not. While it is up,
     * dialogShowing blocks playback. Closing it clears the flag and restarts playback only when
     * the dialog reports showWatchAd. Request errors are ignored.
     */
    private void loadLuckyBox() {
        if (AppConfig.luckyBoxSwitch == 1) {
            RetrofitHttpManager.post("http://api.app.example/ent/reward/lucky_box_info")
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            handleResult((String) t);
                        }

                        public void handleResult(String t) {
                            try {
                                LottieEntry result = new Gson().fromJson(t, LottieEntry.class);
                                // Only code 1 is accepted. A missing data object throws inside the
                                // try and is swallowed by the empty catch, so no dialog appears.
                                if (result != null && result.getCode() == 1) {
                                    boolean isOpen = false;
                                    if (result.getData().getLucky_list() != null) {
                                        for (int i = 0; i < result.getData().getLucky_list().size(); i++) {

                                            if (result.getData().getLucky_list().get(i).getButton_status() == 1 ||
                                                    result.getData().getLucky_list().get(i).getButton_status() == 2) {
                                                isOpen = true;
                                            }
                                        }
                                    }
                                    if (isOpen) {
                                        dialogShowing = true;
                                        DialogHelper.showLuckyBoxDialog(getActivity(), result.getData(), new DialogHelper.LuckyBoxListener() {
                                            @Override
                                            public void onClose(boolean showWatchAd) {
                                                EventTracker.track("u_click_box_dialog", null);
                                                dialogShowing = false;
                                                if (showWatchAd) {
                                                    playCurrent();
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(ApiException e) {

                        }
                    });
        }
    }

    /**
     * Runs only while the stored first-entry flag is still true and audit mode is not 1. The flag
     * is cleared before anything else, so later visits skip this. The work is posted to the
     * window's decor view and runs on a later main-thread turn. There, the clipboard text picks
     * the path: empty text shows the new-user dialog directly, and anything else is submitted as
     * an invite code.
     */
    private void checkNewUserInvite() {
        if (SpUtil.getBoolean("file_user_data", "is_first_enter_home", true) && AppConfig.auditMode != 1) {
            SpUtil.putBoolean("file_user_data", "is_first_enter_home", false);
            getActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("AnswerFragment", "postNewUserSubmit ClipBoardUtil.paste() " + ClipBoardUtil.paste());
                    if (ClipBoardUtil.paste().isEmpty()) {
                        dialogShowing = true;
                        DialogHelper.showNewUserDialog(getActivity(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                                playCurrent();
                            }
                        });
                    } else {
                        submitNewUserInvite(ClipBoardUtil.paste());
                    }
                }
            });
        }
    }

    /**
     * Sends the clipboard text as invite_code. Every outcome ends in the new-user dialog, whose
     * dismissal clears dialogShowing and restarts playback. That dialog opens directly after a
     * request error or an unusable response, and only after the inviter dialog closes when the
     * response succeeds.
     */
    private void submitNewUserInvite(String inviteCode) {
        LogUtil.d("AnswerFragment", "postNewUserSubmit invite_code " + inviteCode);
        RetrofitHttpManager.post("http://api.app.example/ent/invite/share_user_submit")
                .params("invite_code", inviteCode)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        handleResult((String) t);
                    }

                    @Override
                    public void onError(ApiException e) {
                        LogUtil.d("AnswerFragment", "postNewUserSubmit ApiException " + e);
                        dialogShowing = true;
                        DialogHelper.showNewUserDialog(getActivity(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                                playCurrent();
                            }
                        });
                    }

                    public void handleResult(String result) {
                        LogUtil.d("AnswerFragment", "postNewUserSubmit result " + result);
                        NewUserEntry newUserEntry = GsonUtils.getGson().fromJson(result, NewUserEntry.class);
                        // Success needs code 1 and a non-null data object. The inviter dialog
                        // receives the inviter's avatar, nickname and reward, plus the required
                        // level converted to text.
                        if (newUserEntry != null && newUserEntry.getCode() == 1 && newUserEntry.getData() != null) {
                            EventTracker.track("b_show_new_user_dialog", null);
                            DialogHelper.showInviterDialog(getContext(), newUserEntry.getData().getInviter_head(),
                                    newUserEntry.getData().getInviter_nickname(),
                                    newUserEntry.getData().getInvite_reward(),
                                    String.valueOf(newUserEntry.getData().getNeed_level()), new DialogHelper.InviterDialogListener() {
                                        @Override
                                        public void onClose() {
                                            dialogShowing = true;
                                            DialogHelper.showNewUserDialog(getActivity(), new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    dialogShowing = false;
                                                    playCurrent();
                                                }
                                            });
                                        }
                                    });
                        } else {
                            dialogShowing = true;
                            DialogHelper.showNewUserDialog(getActivity(), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    dialogShowing = false;
                                    playCurrent();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Shows the streak badge unless audit mode is 1 (nothing changes) or the style is "d" (badge
     * and background hidden). The count is rewritten only when total_game_count changed since the
     * last write. For example, with lastTotalGameCount 0 and a question reporting total 12 and
     * streak "3", the badge shows 3 and 12 is stored; a reload still reporting 12 keeps the old
     * text. An empty streak always writes a zero count.
     */
    public void updateContinuousWin(final String continuousContent) {
        if (AppConfig.auditMode == 1) {
            return;
        }
        if (!AppConfig.continuousWinStyle.equals("d")) {
            pairedCountView.setVisibility(View.VISIBLE);
            pairedCountView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if (!TextUtils.isEmpty(question.getContinuous_win())) {
                if (lastTotalGameCount != question.getTotal_game_count()) {
                    pairedCountView.setText("连对x" + question.getContinuous_win());
                    lastTotalGameCount = question.getTotal_game_count();
                } else {
                    lastTotalGameCount = question.getTotal_game_count();
                }
            } else {
                pairedCountView.setText("连对x 0");
            }
            pairedBgLayout.setVisibility(View.VISIBLE);
            // A fresh listener is attached on every call, so the dialog shows the latest
            // continuous content. Taps within 1000 ms of the last accepted tap are ignored.
            pairedBgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime >= 1000) {
                        lastClickTime = System.currentTimeMillis();
                        DialogHelper.showContinuousWinDialog(getActivity(), continuousContent);
                    }
                }
            });
        } else {
            pairedCountView.setVisibility(View.GONE);
            pairedBgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds views, connects the shared answerList to the adapter, and sizes the header and the
     * answer list from the screen's pixel metrics. The header height is the video area (width
     * minus two 17 dp margins, at 16:9) plus 10% of the screen height, and the list gets 45% of
     * the screen height. On a 1080 x 1920 screen at density 3: margin 102, width 978, video 978 *
     * 9 / 16 = 550, header 550 + 192 = 742, list 864.
     */
    private void initViews() {
        coinAnimationView = rootView.findViewById(R.id.lottie_coin);
        // When the coin Lottie finishes, it is hidden, the coin text pulses with the scale
        // animation, and the title is refreshed, so the new balance appears after the animation.
        coinAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coinAnimationView.setVisibility(View.GONE);
                Animation scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_coin);
                coinTextView.startAnimation(scaleAnimation);
                refreshTitleView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        musicHeaderView = rootView.findViewById(R.id.music_header_view);
        videoHeaderView = rootView.findViewById(R.id.video_header_view);
        titleTextView = rootView.findViewById(R.id.tv_question_title);
        guideRedLayout = rootView.findViewById(R.id.layout_guide_red);
        answerHeadLayout = rootView.findViewById(R.id.layout_answer_head);
        networkEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentLayout = rootView.findViewById(R.id.layout_content);
        endTextView = rootView.findViewById(R.id.tv_end_text);
        questionRecyclerView = rootView.findViewById(R.id.recycler_question);
        musicPlayer = AudioPlayer.getMusicPlayer();
        coinTextView = rootView.findViewById(R.id.coin_tv_et);
        containerLayout = rootView.findViewById(R.id.layout_container);
        titleView = rootView.findViewById(R.id.title_view);
        favoriteLayout = rootView.findViewById(R.id.favorite_view);
        favoriteLayout.setOnClickListener(this);
        favoriteAnimationView = rootView.findViewById(R.id.favorite);
        favoriteIconView = rootView.findViewById(R.id.favorite_iv);
        pairedBgLayout = rootView.findViewById(R.id.layout_paird_bg);
        pairedCountView = rootView.findViewById(R.id.tv_paird_count);
        answerList = new ArrayList<>();
        answerAdapter = new AnswerListAdapter(getActivity(), answerList);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        questionRecyclerView.setLayoutManager(manager);
        questionRecyclerView.setAdapter(answerAdapter);

        RelativeLayout headerLayout = rootView.findViewById(R.id.header_view);

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The cast applies to the dp conversion before doubling. So 17 dp at density 2.75 (46.75
        // px) becomes 46, and the margin becomes 92.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getContext().getResources().getDisplayMetrics()) * 2;
        width -= margin;
        int videoHeight = width * 9 / 16;

        double mainHeight = height * 0.1D;
        height = (int) (height * 0.45D);

        RelativeLayout.LayoutParams headerPars = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight + (int) mainHeight);
        headerPars.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerLayout.setLayoutParams(headerPars);

        RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        pars.addRule(RelativeLayout.BELOW, R.id.tv_question_title);

        questionRecyclerView.setLayoutParams(pars);
        // Both calls run before any question exists. likeStatus is still 0, so with the favorite
        // switch on the button starts as not liked, and audit mode hides the progress UI up front.
        updateProgressVisibility();
        updateFavoriteView();
    }

    /**
     * Reloads the list with a slide-in-from-right layout animation. The animation is set before
     * notifyDataSetChanged and scheduled after it, so the rebound rows are the ones that animate.
     */
    private void refreshListWithAnimation(RecyclerView rv) {
        rv.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(rv.getContext(), R.anim.layout_animation_from_right));
        rv.getAdapter().notifyDataSetChanged();
        rv.scheduleLayoutAnimation();

    }

    /**
     * Code 1 requests a new question. Code 2 only refreshes the music header's state, and other
     * codes are ignored. Delivery happens on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AnswerRefreshMessageEvent event) {
        if (event.code == 1) {
            loadQuestion("0", "0");
        } else if (event.code == 2) {
            if (musicHeaderView != null) {
                musicHeaderView.refreshState();
            }
        }
    }

    /**
     * Barrage messages with code 1 go to the music header regardless of the current mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BarrageMessageEvent event) {
        if (event.code == 1) {
            musicHeaderView.showBarrage(event);
        }
    }

    /**
     * Requests a question and, on success, rebuilds the whole screen around it. isRelive and
     * questionId are sent as given: callers use "0"/"0" for the next question, "1" with the
     * current id for a retry after an ad, and empty strings for retries from the error view and
     * box messages. With no network it only shows the error view. The old media is stopped before
     * the request, so nothing keeps playing during the wait.
     */
    private void loadQuestion(String isRelive, String questionId) {
        LogUtil.d("setUserVisibleHint", ">>loadData ");

        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            showEmptyView(true);
            return;
        }

        stopPlayer();
        RetrofitHttpManager.post("http://api.app.example/ent/game/get_question")
                .params("is_relive", isRelive)
                .params("question_id", questionId)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        handleResult((String) t);
                    }

                    @Override
                    public void onError(ApiException e) {
                        LogUtil.printStackTrace(e);
                        LogUtil.d("AnswerFragment", "onError question=e " + e);
                        showEmptyView(true);
                    }

                    public void handleResult(String s) {
                        LogUtil.d("AnswerFragment", "question=" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only code 1 counts as success. Code -404 switches to the end screen,
                            // and any other code shows the server message (or a fixed fallback
                            // text) in a toast without changing the screen.
                            if (jsonObject.optInt("code") == 1) {
                                showEmptyView(false);
                                // The data object is read twice: Gson maps it to QuestionEntity,
                                // and the raw JSON supplies like, which drives the favorite
                                // button.
                                question = GsonUtils.getGson().fromJson(jsonObject.optString("data"),
                                        QuestionEntity.class);
                                JSONObject data = jsonObject.optJSONObject("data");
                                LogUtil.d("like", ">>>like" + data.optInt("like"));
                                likeStatus = data.optInt("like");
                                HashMap<String, String> map = new HashMap<>();
                                map.put("musicId", question.getMusic_id());
                                EventTracker.track("b_answer_show", map);
                                startTime = System.currentTimeMillis();
                                // The evaluation guide shows at most once, guarded by a stored
                                // flag that is cleared before the dialog opens.
                                if (question.getEvaluation_rule() == 1 &&
                                        SpUtil.getBoolean("file_user_data", "evaluation_guide_first", true)) {
                                    SpUtil.putBoolean("file_user_data", "evaluation_guide_first", false);
                                    DialogHelper.showEvaluationGuide(getContext());
                                }
                                // The play URL is routed through the application's proxy and
                                // stored as both cached URLs, so the next visibility check
                                // compares what is playing against this new URL.
                                String proxyUrl = BaseApplication.getProxy().getProxyUrl(question.getPlay_url());
                                cachedAudioUrl = proxyUrl;
                                cachedVideoUrl = proxyUrl;
                                updateFavoriteView();
                                inviteRule = question.getInvite_rule();
                                final String inviteUrl = question.getInvite_url();
                                // Invite data with a task status other than -5 is broadcast
                                // locally under the action "update_share_stu", carrying the rule,
                                // the data's string form and the invite URL. It also sets
                                // updateShareData, so later resumes refetch it.
                                if (question.getInvite_data() != null && question.getInvite_data().getTask_status() != -5) {
                                    updateShareData = true;
                                    Intent shareIntent = new Intent("update_share_stu");
                                    shareIntent.putExtra("invite_rule", inviteRule);
                                    shareIntent.putExtra("result", question.getInvite_data().toString());
                                    shareIntent.putExtra("invite_url", inviteUrl);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(shareIntent);
                                }
                                // show_video 1 selects video mode. The other header is hidden and
                                // the chosen one is bound to the question. The new mode also
                                // decides which player later stop, pause and resume calls use.
                                if (question.getShow_video() == 1) {
                                    videoMode = true;
                                    videoHeaderView.setVisibility(View.VISIBLE);
                                    musicHeaderView.setVisibility(View.GONE);
                                    videoHeaderView.bindQuestion(getActivity(), question);
                                } else {
                                    videoMode = false;
                                    videoHeaderView.setVisibility(View.GONE);
                                    musicHeaderView.setVisibility(View.VISIBLE);
                                    musicHeaderView.bindQuestion(getActivity(), question);
                                }
                                // The lucky-phone state is mirrored to other screens through
                                // LuckyPhoneEvent: 1 when shown, 2 when hidden, and 3 with the
                                // count when the count switch is 1. The music header is updated
                                // even in video mode.
                                if (question.isLucky_phone()) {
                                    musicHeaderView.showLuckyPhone();
                                    EventBus.getDefault().post(new LuckyPhoneEvent(1));
                                } else {
                                    musicHeaderView.hideLuckyPhone();
                                    EventBus.getDefault().post(new LuckyPhoneEvent(2));
                                }
                                if (AppConfig.luckyPhoneCountSwitch == 1) {
                                    musicHeaderView.setLuckyPhoneCount(question.getLucky_phone_count());
                                    EventBus.getDefault().post(new LuckyPhoneEvent(3, question.getLucky_phone_count()));
                                }
                                titleTextView.setText(question.getTitle());
                                // show_friend 1 opens a dialog whose HTML text embeds game_level
                                // inside a coloured font tag.
                                if (question.getShow_friend() == 1) {
                                    String info = "您已猜对歌曲<font color = '#E65F16'> " + question.getGame_level() + " </font>首，快去绑定好友提现吧～";
                                    DialogHelper.showBindFriendDialog(getContext(), info);
                                }
                                if (question.isShow_lucky_phone_window()) {
                                    DialogHelper.showLuckyPhoneDialog(getActivity(), question.getLucky_phone_bg(), question.getLucky_phone_msg());
                                }
                                // When the notice flag is 1, levels 80 and 120 get their own
                                // tracking event, and the notice is shown for any level.
                                if (question.getShow_big_extract_notice() == 1) {
                                    if (question.getGame_level() == 80) {
                                        EventTracker.track("b_show_gamelevel_80", null);
                                    } else if (question.getGame_level() == 120) {
                                        EventTracker.track("b_show_gamelevel_120", null);
                                    }
                                    DialogHelper.showBigExtractNotice(getActivity(), question.getBig_extract_notice_msg(), question.getBig_extract_notice_btn());
                                }
                                if (AppConfig.scrollMsgMode == 2 && question.isShow_scroll_msg()) {
                                    musicHeaderView.showScrollMessages(question.getScroll_msg_list());
                                }
                                // The streak badge and answer list are built before the novice
                                // guides, because the guides highlight views inside the
                                // already-bound header. The banner ad is requested last, after
                                // refreshAnswerList has added the placeholder row of view type 1.
                                updateContinuousWin(question.getContinuous_content());
                                refreshAnswerList();
                                showNoviceGuides();
                                updateProgressVisibility();

                                loadBannerAd();
                            } else if (jsonObject.optInt("code") == -404) {
                                videoHeaderView.setVisibility(View.GONE);
                                musicHeaderView.setVisibility(View.GONE);
                                titleTextView.setVisibility(View.GONE);
                                loadBehaviorsConfig();
                            } else {
                                Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(jsonObject.optString("message")) ? "请重试" : jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            LogUtil.e("AnswerFragment", e);
                            showEmptyView(true);
                        }

                    }
                });
    }

    /**
     * 信息流广告
     */
    private void loadBannerAd() {
        // Does nothing unless answer ads are enabled. An ad already available from loadBannerAd is
        // rendered and passed to the adapter at once. Otherwise one is fetched asynchronously, and
        // the first non-null result is rendered and passed on. Fetch errors are ignored.
        if (!AppConfig.answerAdEnabled) {
            return;
        }
        UnionAdSlot slot = new UnionAdSlot.Builder()
                .setSlotId(AdConfig.getAnswerBannerSlotId())
                .setAdCount(1)
                .setExpressViewSize(600, 0)
                .setTemplate(100).build();
        UnionBannerAd bannerAd = AdUnionTool.getAdTool().getAdManager().loadBannerAd(slot);
        if(bannerAd != null){
            bannerAd.render();
            answerAdapter.setBannerAd(bannerAd);
        }else {
            AdUnionTool.getAdTool().getAdManager().fetchBannerAd(slot, new UnionBannerAd.UnionBannerAdListener() {
                @Override
                public void onLoad(List<UnionBannerAd> list) {
                    if (list != null && !list.isEmpty() && list.get(0) != null) {
                        list.get(0).render();
                        answerAdapter.setBannerAd(list.get(0));
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }


    /**
     * Refetches invite data on its own and repeats the share broadcast from loadQuestion. It is
     * called from onResume once updateShareData is set. Request errors are ignored, and parse
     * failures only log.
     */
    private void loadInviteData() {
        RetrofitHttpManager.post("http://api.app.example/ent/invite/invite_data")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        handleResult((String) t);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    public void handleResult(String s) {
                        LogUtil.d("AnswerFragment", "invite_data=" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.optInt("code") == 1) {
                                InviteDataEntity inviteDataEntity =
                                        GsonUtils.getGson().fromJson(jsonObject.optString("data"), InviteDataEntity.class);
                                inviteRule = inviteDataEntity.getInvite_rule();
                                final String inviteUrl = inviteDataEntity.getInvite_url();
                                if (inviteDataEntity.getInvite_data() != null && inviteDataEntity.getInvite_data().getTask_status() != -5) {
                                    updateShareData = true;
                                    Intent shareIntent = new Intent("update_share_stu");
                                    shareIntent.putExtra("invite_rule", inviteRule);
                                    shareIntent.putExtra("result", inviteDataEntity.getInvite_data().toString());
                                    shareIntent.putExtra("invite_url", inviteUrl);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(shareIntent);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.d("AnswerFragment", "updateShareData error:" + e.getMessage());
                        }
                    }
                });
    }


    /**
     * Fetches the behaviors config. On code 1, its end_text becomes AppConfig.endText and
     * refreshAnswerList runs; whenever that text is non-empty, it is shown instead of the answer
     * list. Errors are ignored.
     */
    private void loadBehaviorsConfig() {
        RetrofitHttpManager.post("http://api.app.example/ent/behaviors/config").execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                handleResult((String) t);
            }

            @Override
            public void onError(ApiException e) {

            }

            public void handleResult(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (code == 1) {
                        AppConfig.endText = data.optString("end_text");
                        refreshAnswerList();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Shows first-run guides for the loaded question, and only while the page is visible.
     * show_novice_extract 1 uses the spotlight walkthrough when the extract type is 1 or 2, and a
     * plain dialog otherwise. show_novice_draw 1 highlights guideRedLayout with an 8 dp rounded
     * rectangle, and tapping the highlight removes the guide.
     */
    private void showNoviceGuides() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (question != null && question.getShow_novice_extract() == 1) {
            if (AppConfig.noviceExtractType == 1 || AppConfig.noviceExtractType == 2) {
                showWithdrawGuide();
            } else {
                DialogHelper.showNoviceExtractDialog(getActivity());
            }
        }
        if (question != null && question.getShow_novice_draw() == 1) {
            EventTracker.track("b_show_dialog_withdraw_new", null);
            HighlightConfig options = new HighlightConfig.Builder()

                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (guideController != null) {
                                guideController.remove();
                            }
                        }
                    })
                    .build();
            GuideScreen page = GuideScreen.create().addShapedHighlight(guideRedLayout, HighLight.Shape.ROUND_RECTANGLE, DensityUtil.dp2px(getActivity(), 8),
                    0, options);
            page.setLayout(R.layout.guide_newbie_1);
            page.setCancelableAnywhere(true);
            guideController = GuideFactory.with(getActivity())
                    .setLabel("showWithdrawDialog")
                    .addPage(page)
                    .setAlwaysShow(false).setGuideListener(new GuideStateListener() {
                        // Removal, whether by tapping the highlight or tapping anywhere, tracks
                        // the click and posts events that switch to the "key_my_page" page and
                        // refresh the personal page.
                        @Override
                        public void onRemoved(GuideController controller) {
                            EventTracker.track("b_click_dialog_withdraw_new", null);
                            EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
                            EventBus.getDefault().post(new PersonRefreshMessageEvent(2));
                        }

                        @Override
                        public void onShown(GuideController controller) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Covers the screen with the guide background and highlights three progress views inside the
     * music header. A tap on any highlight tracks the click, switches to the "key_my_page" page,
     * removes the guide and informs the header. Taps outside the highlights do not dismiss it. The
     * header is told when the guide appears and again when it is removed.
     */
    private void showWithdrawGuide() {
        HighlightConfig options = new HighlightConfig.Builder()

                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.track("b_show_withdraw_guide_click", null);
                        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
                        withdrawGuideController.remove();
                        musicHeaderView.onGuideDismissed();
                    }
                })
                .build();
        withdrawGuideController = GuideFactory.with(getActivity())
                .setLabel("making")
                .setAlwaysShow(false)
                .setGuideListener(new GuideStateListener() {
                    @Override
                    public void onShown(GuideController controller) {
                        EventTracker.track("b_show_withdraw_guide", null);
                        musicHeaderView.setGuideShowing(true);
                    }

                    @Override
                    public void onRemoved(GuideController controller) {
                        musicHeaderView.onGuideDismissed();
                    }
                })
                .addPage(GuideScreen.create().setBackgroundColor(getActivity().getResources().getColor(R.color.guide_bg))
                        .addHighlight(musicHeaderView.findViewById(R.id.layout_progress_answer), options)
                        .addShapedHighlight(musicHeaderView.findViewById(R.id.view_progress_answer),
                                HighLight.Shape.ROUND_RECTANGLE, DensityUtil.dp2px(getActivity(), 8), 0, options)
                        .addShapedHighlight(musicHeaderView.findViewById(R.id.view_guide_answer),
                                HighLight.Shape.ROUND_RECTANGLE, DensityUtil.dp2px(getActivity(), 8), 0, options)
                        .setCancelableAnywhere(false).setLayout(R.layout.view_home_withdraw_guide)
                        .setLayoutListener(new GuideLayoutListener() {
                            @Override
                            public void onLayoutInflated(View view, GuideController controller) {
                                // Fills the guide text, giving the "5" substring a 12 sp size and
                                // its own colour.
                                TextView infoText = view.findViewById(R.id.tv_info);
                                ArrayList<SpanUtil.SpanItem> infoMsgs = new ArrayList<>();
                                infoMsgs.add(new SpanUtil.SpanItem("5",
                                        DensityUtil.sp2px(getActivity(), 12),
                                        Color.parseColor("#FA6400"),
                                        true));
                                infoText.setText(SpanUtil.buildText(getActivity(),
                                        "恭喜猜对5首歌曲\n可以提现啦~", infoMsgs));
                            }
                        })).show();
    }

    /**
     * Pauses the media and the music header when the fragment pauses; onResume restores both.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
        if (musicHeaderView != null) {
            musicHeaderView.pause();
        }

    }

    /**
     * Releases all video players only if the fragment ends in video mode. The music player is
     * released separately in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("AnswerFragment", "onDestroy ");
        if (videoMode && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            VideoPlayerManager.getInstance().releaseAll();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BoxGuideMessage event) {
        switch (event.code) {
            case 1:
                loadQuestion("", "");
                break;
            case 2:
                refreshPending = true;
                break;
        }
    }

    /**
     * Stops playback fully. In video mode, every video player is released through
     * VideoPlayerManager; otherwise the music player is stopped. Used before a new question and
     * before result dialogs.
     */
    private void stopPlayer() {
        if (videoMode && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            VideoPlayerManager.getInstance().releaseAll();
        } else if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /**
     * Pauses the active player. When the video player's thumbnail is visible, all players are
     * released instead of paused, and pauseVideo errors are swallowed.
     */
    private void pausePlayer() {
        if (videoMode && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            if (videoHeaderView.videoPlayer.thumbImageView != null && videoHeaderView.videoPlayer.thumbImageView.getVisibility() == View.VISIBLE) {
                VideoPlayerManager.getInstance().releaseAll();
            } else {
                try {
                    videoHeaderView.videoPlayer.pauseVideo();
                } catch (Exception e) {

                }
            }
        } else if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    /**
     * Resumes only while the page is visible. A video resume error is swallowed, leaving the
     * player as it was.
     */
    private void resumePlayer() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (videoMode && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            try {
                videoHeaderView.videoPlayer.resumeVideo();
            } catch (Exception e) {

            }
        } else if (musicPlayer != null) {
            musicPlayer.resume();
        }
    }

    /**
     * Rebuilds the answer area. A non-empty AppConfig.endText wins over everything: the list and
     * streak badge are hidden, the active header shows its end state, and the text is rendered as
     * HTML. Otherwise, with a question, the list is refilled from the question's answers, plus one
     * trailing row of view type 1 when ads are on. The list is then animated, and playback starts
     * 500 ms later.
     */
    private void refreshAnswerList() {
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endTextView.setVisibility(View.VISIBLE);
            endTextView.setText(Html.fromHtml(AppConfig.endText));
            questionRecyclerView.setVisibility(View.GONE);
            pairedCountView.setVisibility(View.GONE);
            pairedBgLayout.setVisibility(View.GONE);
            if (videoMode) {
                videoHeaderView.showEnd();
                videoHeaderView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            } else {
                musicHeaderView.showEnd();
                musicHeaderView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            }
            return;
        }
        if (question == null) return;
        if (!videoMode) {
            musicHeaderView.showAnswering();
        }
        questionRecyclerView.setVisibility(View.VISIBLE);
        answerList.clear();
        // The list is refilled in place because the adapter holds this same instance.
        answerList.addAll(question.getAnswer_list());

        if (AppConfig.answerAdEnabled) {
            QuestionEntity.AnswerListBean answerListBean = new QuestionEntity.AnswerListBean();
            answerListBean.setViewType(1);
            answerList.add(answerListBean);
        }

        refreshListWithAnimation(questionRecyclerView);
        updateRightAnswer();
        // The answer listener is reattached on each rebuild. Taps while logged out open the login
        // dialog instead of submitting.
        answerAdapter.setOnAnswerClickListener(new AnswerListAdapter.OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position) {
                if (!AccountManager.getInstance().isLogin()) {
                    DialogHelper.showLoginDialog(getActivity());
                    return;
                }
                submitAnswer(position);
            }
        });
        answerHeadLayout.setVisibility(View.VISIBLE);
        // Playback starts 500 ms after the rebuild. playCurrent re-checks visibility and
        // dialogShowing when it runs, so a dialog opened in the meantime suppresses it.
        answerHeadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                playCurrent();
            }
        }, 500);
    }

    /**
     * Passes the question's right_answer to the adapter as its selected answer id.
     */
    private void updateRightAnswer() {
        if (answerAdapter != null && question != null) {
            answerAdapter.setSelectedAnswerId(question.getRight_answer());
        }
    }

    /**
     * Any login state change reloads a fresh question for the new account state.
     */
    @Override
    public void accountStateChange() {
        LogUtil.d("AnswerFragment", "accountStateChange");
        loadQuestion("0", "0");
    }

    @Override
    public void updateAccountInfo() {
        LogUtil.d("AnswerFragment", "updateAccountInfo");
    }

    /**
     * Handles the favorite button only. Logged-out taps open the login dialog. With a question
     * loaded, the like state flips before the request: 0 or -1 becomes 1 with the heart animation,
     * and anything else becomes 0 with the empty icon. The request carries the new status. The
     * response only produces a toast: the success text depends on likeStatus when the response
     * arrives, and any failure shows a failure toast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.favorite_view) {
            LogUtil.d("like", ">>>initFavorite >>like" + likeStatus);
            if (!AccountManager.getInstance().isLogin()) {
                DialogHelper.showLoginDialog(getActivity());
                return;
            }
            if (question == null) return;
            if (likeStatus == 0 || likeStatus == -1) {
                HashMap<String, String> map = new HashMap<>();
                map.put("music_id", question.getMusic_id());
                EventTracker.track("b_like_click", map);
                favoriteAnimationView.setVisibility(View.VISIBLE);
                favoriteAnimationView.playAnimation();
                favoriteIconView.setVisibility(View.GONE);
                likeStatus = 1;
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("music_id", question.getMusic_id());
                EventTracker.track("b_like_click", map);
                EventTracker.track("b_like_click_cancel", null);
                favoriteIconView.setVisibility(View.VISIBLE);
                favoriteAnimationView.setVisibility(View.GONE);
                likeStatus = 0;
                favoriteIconView.setBackgroundResource(R.drawable.no_like);
            }
            RetrofitHttpManager.post("http://api.app.example/ent/behaviors/like_music")
                    .params("music_id", question.getMusic_id())
                    .params("status", "" + likeStatus)
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            handleResult((String) t);
                        }

                        @Override
                        public void onError(ApiException e) {
                            ToastUtil.makeText(getContext(), "操作失败", Toast.LENGTH_LONG).show();
                        }

                        public void handleResult(String s) {
                            LogUtil.d("AnswerFragment", "URL_LIKE_MUSIC=" + s);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int code = jsonObject.optInt("code");

                                if (code == 1) {
                                    if (likeStatus == 1) {
                                        ToastUtil.makeText(getActivity(), "收藏成功，可以去我的页面歌单听完整哦～", Toast.LENGTH_SHORT).show();
                                    } else {
                                        ToastUtil.makeText(getActivity(), "取消收藏", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    ToastUtil.makeText(getContext(), "操作失败", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                ToastUtil.makeText(getContext(), "操作失败", Toast.LENGTH_LONG).show();
                                LogUtil.d("AnswerFragment", "submitAnswer error:" + e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Submits the tapped answer. It returns early without a question, on a fast repeated tap, or
     * while another submission is pending. position indexes question.getAnswer_list(), which
     * matches the adapter rows because refreshAnswerList copies that list in order and appends any
     * ad row after it. Title coin updates stay off until a RewardCallback method turns them back
     * on.
     */
    private void submitAnswer(int position) {
        if (question == null || ClickUtil.isFastClick() || answerSubmitting.get()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", question.getQuestion_id());
        params.put("answer_id", "" + question.getAnswer_list().get(position).getAnswer_id());
        LogUtil.d("AnswerFragment", "question_id=" + question.getQuestion_id() + "answer=" + position);
        answerSubmitting.set(true);
        titleView.setCanUpdateCoin(false);
        RetrofitHttpManager.post("http://api.app.example/ent/game/submit_answer")
                .params(params).execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                handleResult((String) t);
            }

            @Override
            public void onError(ApiException e) {
                // A failed request clears the pending flag, stops the media and shows the error
                // dialog, whose callbacks lead back into loadQuestion.
                answerSubmitting.set(false);
                stopPlayer();
                DialogHelper.showAnswerErrorDialog(getActivity(), "网络异常", rewardCallback);
            }

            public void handleResult(String s) {
                LogUtil.d("AnswerFragment", "submitAnswer=" + s);
                answerSubmitting.set(false);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.optInt("code") == 1) {
                        AnswerEntity result = new Gson().fromJson(jsonObject.optJSONObject("data").toString(), AnswerEntity.class);
                        // Playback stops before the dialog only when resultPlayMode is 0 and the
                        // dialog type is 0 or 1. In other configurations the clip keeps playing
                        // under the dialog. The error paths below follow the same rule.
                        if (AppConfig.resultPlayMode == 0 &&
                                (AppConfig.resultDialogType == 0 || AppConfig.resultDialogType == 1)) {
                            stopPlayer();
                        }
                        DialogHelper.showAnswerResultDialog(getActivity(), result, startTime, rewardCallback);
                    } else {
                        if (AppConfig.resultPlayMode == 0 &&
                                (AppConfig.resultDialogType == 0 || AppConfig.resultDialogType == 1)) {
                            stopPlayer();
                        }
                        // Non-success codes show the server message in the error dialog. Parse
                        // errors show a fixed text instead.
                        DialogHelper.showAnswerErrorDialog(getActivity(), jsonObject.optString("message"), rewardCallback);
                    }
                } catch (Exception e) {
                    LogUtil.d("AnswerFragment", "submitAnswer error:" + e.getMessage());
                    if (AppConfig.resultPlayMode == 0 &&
                            (AppConfig.resultDialogType == 0 || AppConfig.resultDialogType == 1)) {
                        stopPlayer();
                    }
                    DialogHelper.showAnswerErrorDialog(getActivity(), "数据异常", rewardCallback);
                }
            }
        });
    }

    /**
     * Resumes when the cached URL for either mode equals the one playing, and in that case also
     * refetches invite data if any was seen. Otherwise it starts the current clip. A reload
     * deferred by BoxGuideMessage code 2 runs here, after playback has been handled.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("setUserVisibleHint", "onResume updateShareData>>isUpdateShareData " + updateShareData);
        initStatusBar();
        refreshTitleView();
        if ((!TextUtils.isEmpty(cachedAudioUrl) && cachedAudioUrl.equals(playingAudioUrl))
                || (!TextUtils.isEmpty(cachedVideoUrl) && cachedVideoUrl.equals(playingVideoUrl))) {
            resumePlayer();
            if (updateShareData) {
                loadInviteData();
            }
        } else {
            playCurrent();
        }
        if (refreshPending) {
            refreshPending = false;
            loadQuestion("", "");
        }
        if (musicHeaderView != null && question != null) {
            musicHeaderView.resume();
        }
    }

    /**
     * Applies dark status-bar text only while this page is the visible one.
     */
    @Override
    public void initStatusBar() {
        if (getUserVisibleHint()) {
            StatusBarUtil.with(this).setDarkFont(true).apply();
        }
    }

    /**
     * Releases the music player and drops the reward callback, then removes the account listener
     * and the EventBus registration added in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        rewardCallback = null;
        AccountManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * In audit mode only, hides the progress UI in the active header and the first
     * layout_progress_answer view found anywhere under the root.
     */
    private void updateProgressVisibility() {
        if (AppConfig.auditMode == 1) {
            if (videoMode) {
                videoHeaderView.hideProgress();
            } else {
                musicHeaderView.hideProgress();
            }
            rootView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
        }
    }

    /**
     * Applies only when the favorite switch is "s"; otherwise the button keeps its current state.
     * likeStatus -2 hides the button, 0 or -1 shows the empty icon, and any other value shows the
     * filled one, always with the animation view hidden.
     */
    private void updateFavoriteView() {
        LogUtil.d("like", ">>>initFavorite like" + likeStatus);
        if (AppConfig.favoriteSwitch.equals("s")) {
            if (likeStatus == -2) {
                favoriteLayout.setVisibility(View.GONE);
            } else {
                favoriteLayout.setVisibility(View.VISIBLE);
                favoriteAnimationView.setVisibility(View.GONE);
                favoriteIconView.setVisibility(View.VISIBLE);
                if (likeStatus == 0 || likeStatus == -1) {
                    favoriteIconView.setBackgroundResource(R.drawable.no_like);
                } else {
                    favoriteIconView.setBackgroundResource(R.drawable.like);
                }
            }
        }
    }

    /**
     * Code 7 reloads with relive "0" and the current question id, or "0" if there is none. Code 8
     * refreshes lucky-day data only while its dialog is showing, and code 9 refreshes it
     * unconditionally.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        switch (event.code) {
            case 7:
                loadQuestion("0", question == null ? "0" : question.getQuestion_id());
                break;
            case 8:
                if (!DialogHelper.luckDayDialog.isShowing()) return;
                loadLuckDayInfo();
                break;
            case 9:
                loadLuckDayInfo();
                break;
        }
    }

    /**
     * Fetches lucky-day data and shows its dialog. The success path first runs
     * BaseCallBack.onSuccess and then parses the response; a parse error only logs.
     */
    private void loadLuckDayInfo() {
        RetrofitHttpManager.post("http://api.app.example/ent/reward/lucky_day_info")
                .execute(new BaseCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        handleResult((String) t);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void handleResult(String t) {
                        super.onSuccess(t);
                        LogUtil.d("getLuckData", t);
                        try {
                            LuckListEntry luckListEntry = new Gson().fromJson(t, LuckListEntry.class);
                            DialogHelper.showLuckDayDialog(getContext(), luckListEntry);
                        } catch (Exception e) {
                            LogUtil.d("getLuckData", e.getMessage());
                        }
                    }
                });
    }

    @Override
    public String getPageName() {
        return "p_answer";
    }
}
