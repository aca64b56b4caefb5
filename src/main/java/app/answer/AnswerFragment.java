/*
 * Shows one music or video quiz question at a time. It fetches the question from the server, picks
 * a video or audio header, fills the answer list and plays the media, then submits the chosen
 * answer and shows a result dialog. The dialog's RewardCallback loads the next question. The
 * fields question, showVideo and the current and last media URLs decide whether a visibility or
 * resume event restarts or only resumes playback. dialogShowing holds playback back while a
 * lucky-box or new-user dialog is open. onCreateView builds the views before the first load and
 * registers the account and EventBus listeners, and onDestroyView removes them in the same
 * pairing.
 */
package app.answer;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.animation.LayoutAnimationController;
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
import com.melneza.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.message.BoxGuideMessage;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.liquid.union.sdk.AdUnionTool;
import com.liquid.union.sdk.UnionAdSlot;
import com.liquid.union.sdk.UnionBannerAd;
import com.belvalix.answer.customview.MusicHeaderView;
import com.belvalix.answer.customview.TitleView;
import com.belvalix.answer.customview.VideoHeaderView;
import com.belvalix.answer.home.answer.entity.AnswerEntity;
import com.belvalix.answer.home.answer.entity.InviteDataEntity;
import com.belvalix.answer.home.answer.entity.LottieEntry;
import com.belvalix.answer.home.answer.entity.NewUserEntry;
import com.belvalix.answer.home.answer.entity.QuestionEntity;
import com.belvalix.answer.home.video.AnswerVideoPlayer;

import ddcg.AccountManager;
import ddcg.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The favorite button uses this class as its click listener, and any change in account state
 * reloads the question with is_relive "0" and question_id "0".
 */
public class AnswerFragment extends BaseFragment implements View.OnClickListener,
        AccountManager.AccountStateListener {
    private static final String TAG = "AnswerFragment";
    private View rootView;
    private RecyclerView questionList;
    private QuestionEntity question;
    private List<QuestionEntity.AnswerListBean> answerItems;
    private AnswerListAdapter answerAdapter;
    /**
     * True while a lucky-box or new-user dialog is on screen. playQuestionMedia returns early
     * while it is set, and each dialog's close handler clears it and then starts playback, so
     * media never begins underneath those dialogs.
     */
    private boolean dialogShowing = false;
    /**
     * Blocks a second submit_answer request while one is in flight. submitAnswer sets it just
     * before the request, and both the error callback and the response parser clear it, so every
     * finished request frees the guard.
     */
    protected AtomicBoolean answerSubmitting = new AtomicBoolean(false);
    private View answerHeadLayout;
    private LinearLayout netEmptyLayout;
    private View contentLayout;
    private AudioPlayer audioPlayer;
    private TextView coinText;
    private TextView questionTitle;
    /**
     * Set when a question is parsed successfully and passed to the answer result dialog, so the
     * time spent is measured from when the question appeared.
     */
    private long questionStartTime;
    private MusicHeaderView musicHeaderView;
    private VideoHeaderView videoHeaderView;
    private TitleView titleView;
    private int inviteRule = 0;
    /**
     * Becomes true once a question or invite response carries invite data whose task status is not
     * -5. From then on every onResume that resumes existing media also refetches invite data.
     */
    private boolean isUpdateShareData = false;
    private LinearLayout guideRedLayout;
    private GuideDialog withdrawDialog;
    private LottieAnimationView coinAnimView;
    /**
     * Starts as true and is reset from show_video on every parsed question. stopPlayback,
     * pausePlayback, resumePlayback and onDestroy use it to choose between the video player
     * manager and the audio player.
     */
    private boolean showVideo = true;
    /**
     * The parser sets audioUrl and videoUrl to the proxied play URL, while playQuestionMedia sets
     * all four to the raw URL it starts. Equal current and last values therefore mean this
     * question's media has already started, so callers resume it instead of starting it again.
     */
    private String videoUrl, audioUrl, lastAudioUrl, lastVideoUrl;
    private boolean autoPlayEnabled = true;
    private RelativeLayout containerLayout;
    /**
     * Copied from the server's data.like field. 0 and -1 draw the not-liked icon, -2 hides the
     * favorite button, and any other value draws the liked icon. A click flips it locally between
     * 1 and 0.
     */
    private int likeStatus = 0;
    private LottieAnimationView favoriteAnim;
    private ImageView favoriteIcon;
    /**
     * Handed to every answer result or error dialog. It is created in onCreateView and set to null
     * in onDestroyView.
     */
    private RewardCallback rewardListener;
    private TextView endText;
    private RelativeLayout favoriteLayout;
    /**
     * Set by a BoxGuideMessage with code 2 so that the question reloads on the next onResume
     * rather than at once.
     */
    private boolean needReload;

    /**
     * Tells AnswerVideoPlayer.isFragmentVisible whether this page is visible, then refreshes the
     * status bar and title only if the page is visible and not hidden. Nothing more happens until
     * the audio player and a question exist. After that, a visible page either resumes its media
     * (when the current URL equals the last started one) or starts it, and a page leaving view
     * pauses.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AnswerVideoPlayer.isFragmentVisible = isVisibleToUser;
        if (isVisibleToUser && !pageHidden) {
            applyStatusBar();
            refreshTitleView();
        }
        if (audioPlayer == null || question == null) {
            return;
        }
        if (isVisibleToUser && !pageHidden) {
            if ((!showVideo && audioUrl.equals(lastAudioUrl)) || (showVideo && videoUrl.equals(lastVideoUrl))) {
                resumePlayback();
            } else {
                if (question == null) {
                    loadQuestion("0", "0");
                } else {
                    playQuestionMedia();
                }
            }
        } else {
            pausePlayback();
        }
    }

    /**
     * INVISIBLE keeps the content area's layout space while the retry layout is shown. A tap on
     * the retry layout reloads with empty is_relive and question_id values.
     */
    private void showNetEmpty(boolean isVisible) {
        if (isVisible) {
            contentLayout.setVisibility(View.INVISIBLE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQuestion("", "");
                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }
    }

    private void refreshTitleView() {
        if (titleView != null) {
            titleView.refresh();
        }
    }

    /**
     * Returns early when the page is not visible or a dialog is open. Video is used only if
     * showVideo is set and the player view and video URL all exist; otherwise, if a question
     * exists, the audio player plays play_url. In both branches the current and last URL fields
     * get the same raw URL, which makes later resume checks match.
     */
    private void playQuestionMedia() {
        if (!getUserVisibleHint() || dialogShowing) {
            return;
        }
        if (showVideo && videoHeaderView != null && videoHeaderView.videoPlayer != null && question != null && question.getVideo_url() != null) {
            videoHeaderView.videoPlayer.setUp(question.getVideo_url(), 0);
            // On a non-WiFi network, the player's WiFi tip dialog is shown once, until the
            // player's static flag records that it was shown, and startVideo is then called.
            if (!NetworkUtils.isWifi(getContext()) && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                videoHeaderView.videoPlayer.showWifiDialog();
            }
            videoHeaderView.videoPlayer.startVideo();
            lastVideoUrl = question.getVideo_url();
            videoUrl = question.getVideo_url();
        } else if (audioPlayer != null && question != null) {
            audioPlayer.play(question.getPlay_url());
            lastAudioUrl = question.getPlay_url();
            audioUrl = question.getPlay_url();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // initViews has to run before loadQuestion, because the response parser writes straight
        // into the headers, title and list that initViews looks up.
        rootView = inflater.inflate(R.layout.fragment_answer, container, false);
        initViews();
        // The first load sends is_relive "0" with an empty question id. Later reloads send "0" and
        // "0", or an empty string for both.
        loadQuestion("0", "");
        AccountManager.getInstance().addListener(this);
        checkNewUserInvite();
        LogUtils.debug("setUserVisibleHint", ">>onCreateView ");
        loadLuckyBox();
        EventBus.getDefault().register(this);
        rewardListener = new RewardCallback(this);
        return rootView;
    }

    /**
     * Does anything only when AppConfig.luckyBoxSwitch is 1. Network errors are ignored, and the
     * question page keeps working without the box.
     */
    private void loadLuckyBox() {
        if (AppConfig.luckyBoxSwitch == 1) {
            RetrofitHttpManager.post("http://api.quiz.example/ent/reward/lucky_box_info").execute(new SimpleCallBack() {
                @Override
                public void onSuccess(Object t) {
                    parseLuckyBox((String) t);
                }

                @Override
                public void onError(ApiException e) {
                }

                // Any parse or data exception is swallowed, so a malformed response just leaves
                // the dialog unshown.
                public void parseLuckyBox(String t) {
                    try {
                        LottieEntry luckyEntry = new Gson().fromJson(t, LottieEntry.class);

                        if (luckyEntry == null || luckyEntry != null && luckyEntry.getCode() != 1) {
                            return;
                        }
                        // The dialog opens if at least one entry has button_status 1 or 2. For
                        // example, statuses [0, 2, 0] set luck to 1 and show it, while [0, 0]
                        // leave luck at 0 and return.
                        int luck = 0;
                        if (luckyEntry.getData().getLucky_list() != null) {
                            for (int i = 0; i < luckyEntry.getData().getLucky_list().size(); i++) {
                                if (luckyEntry.getData().getLucky_list().get(i).getButton_status() == 1 || luckyEntry.getData().getLucky_list().get(i).getButton_status() == 2) {
                                    luck = 1;
                                }
                            }
                        }

                        if (luck == 0) {
                            return;
                        }
                        // Playback is held back until the dialog closes and starts again only when
                        // the dialog reports success.
                        dialogShowing = true;
                        DialogHelper.showLuckyBoxDialog(getActivity(), luckyEntry.getData(), new DialogHelper.LuckyBoxListener() {
                            @Override
                            public void onClose(boolean success) {

                                StatUtils.onEvent("u_click_box_dialog", null);
                                dialogShowing = false;
                                if (success) {
                                    playQuestionMedia();
                                }
                            }
                        });

                    } catch (Exception e) {
                    }

                }
            });

        }
    }

    /**
     * Runs only on the first entry: the preference defaults to true and is set to false before any
     * dialog is shown, so later launches skip this block. It is also skipped when
     * AppConfig.reviewMode is 1.
     */
    private void checkNewUserInvite() {
        if (PrefsUtils.getBoolean("file_user_data", "is_first_enter_home", true) && AppConfig.reviewMode != 1) {
            PrefsUtils.putBoolean("file_user_data", "is_first_enter_home", false);
            // Posting to the decor view defers the clipboard read and the dialog until the
            // activity's window has handled its pending work.
            getActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug(TAG, "postNewUserSubmit ClipBoardUtil.paste() " + ClipBoardUtils.paste());
                    // An empty clipboard shows the plain new-user dialog. Otherwise the whole
                    // clipboard text is sent as an invite code.
                    if (ClipBoardUtils.paste().isEmpty()) {
                        dialogShowing = true;
                        DialogHelper.showNewUserDialog(getActivity(), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dialogShowing = false;
                                playQuestionMedia();
                            }
                        });

                    } else {
                        submitInviteCode(ClipBoardUtils.paste());
                    }
                }
            });

        }
    }

    /**
     * Every outcome ends with the new-user dialog, whose dismissal clears dialogShowing and starts
     * the question's media. A request error shows it at once.
     */
    private void submitInviteCode(String clipInviteCode) {
        LogUtils.debug(TAG, "postNewUserSubmit invite_code " + clipInviteCode);
        RetrofitHttpManager.post("http://api.quiz.example/ent/invite/share_user_submit").params("invite_code", clipInviteCode).execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                parseNewUser((String) t);
            }

            @Override
            public void onError(ApiException e) {
                LogUtils.debug(TAG, "postNewUserSubmit ApiException " + e);
                dialogShowing = true;
                DialogHelper.showNewUserDialog(getActivity(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                        playQuestionMedia();
                    }
                });
            }

            public void parseNewUser(String result) {
                LogUtils.debug(TAG, "postNewUserSubmit result " + result);
                NewUserEntry newUserEntry = GsonUtils.getGson().fromJson(result, NewUserEntry.class);
                // Only code 1 with a data object shows the inviter dialog, which displays the
                // inviter's head image, nickname, reward and required level. The new-user dialog
                // opens when that dialog closes.
                if (newUserEntry != null && newUserEntry.getCode() == 1 && newUserEntry.getData() != null) {
                    StatUtils.onEvent("b_show_new_user_dialog", null);
                    DialogHelper.showInviterDialog(getContext(), newUserEntry.getData().getInviter_head(), newUserEntry.getData().getInviter_nickname(), newUserEntry.getData().getInvite_reward(),
                            String.valueOf(newUserEntry.getData().getNeed_level()), new DialogHelper.InviterDialogListener() {
                                @Override
                                public void onClose() {
                                    dialogShowing = true;
                                    DialogHelper.showNewUserDialog(getActivity(), new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            dialogShowing = false;
                                            playQuestionMedia();
                                        }
                                    });
                                }
                            });
                } else {
                    // A non-1 code or missing data falls back to the new-user dialog by itself.
                    dialogShowing = true;
                    DialogHelper.showNewUserDialog(getActivity(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogShowing = false;
                            playQuestionMedia();
                        }
                    });
                }
            }
        });
    }

    private void initViews() {
        coinAnimView = rootView.findViewById(R.id.lottie_coin);
        coinAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // When the reward coin animation ends it hides itself, pulses the coin text and
            // refreshes the title view so the new balance appears after the animation.
            @Override
            public void onAnimationEnd(Animator animation) {
                coinAnimView.setVisibility(View.GONE);
                Animation scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_coin);
                coinText.startAnimation(scaleAnimation);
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
        questionTitle = rootView.findViewById(R.id.tv_question_title);
        guideRedLayout = rootView.findViewById(R.id.layout_guide_red);
        answerHeadLayout = rootView.findViewById(R.id.layout_answer_head);
        netEmptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentLayout = rootView.findViewById(R.id.layout_content);
        endText = rootView.findViewById(R.id.tv_end_text);
        questionList = rootView.findViewById(R.id.recycler_question);
        // AudioPlayer.getInstance() supplies the player. onDestroyView releases it when the view
        // is torn down.
        audioPlayer = AudioPlayer.getInstance();
        coinText = rootView.findViewById(R.id.coin_tv_et);
        containerLayout = rootView.findViewById(R.id.layout_container);
        titleView = rootView.findViewById(R.id.title_view);
        favoriteLayout = rootView.findViewById(R.id.favorite_view);
        favoriteLayout.setOnClickListener(this);
        favoriteAnim = rootView.findViewById(R.id.favorite);
        favoriteIcon = rootView.findViewById(R.id.favorite_iv);

        // The adapter keeps a reference to this list instance. showQuestionContent clears and
        // refills it in place, so it must never be replaced by a new list.
        answerItems = new ArrayList<>();
        answerAdapter = new AnswerListAdapter(getActivity(), answerItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        questionList.setLayoutManager(layoutManager);
        questionList.setAdapter(answerAdapter);


        // The header is sized from screen metrics rather than from the layout file, so the 16:9
        // media area fits the screen width.
        RelativeLayout headView = rootView.findViewById(R.id.header_view);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        //屏幕高度
        int screenHeight = outMetrics.heightPixels;
        int screenWidthPx = outMetrics.widthPixels;
        // 17dp of horizontal padding on each side is converted to pixels with the current density,
        // so it comes to 51 px at density 3.
        int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getContext().getResources().getDisplayMetrics());
        // 16:9 area inside the horizontal padding
        int bannerHeight = 9 * (screenWidthPx - paddingPx * 2) / 16;
        // The header height is 10% of the screen height plus the media area. On a 2340 px tall
        // screen that is 234 + 550 = 784 px.
        RelativeLayout.LayoutParams headLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.1 * screenHeight)
                + bannerHeight);
        headLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headView.setLayoutParams(headLayoutParams);

        // The answer list takes 45% of the screen height (1053 px on a 2340 px screen) and sits
        // below the question title.
        RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (0.45 * screenHeight));
        listLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_question_title);
        questionList.setLayoutParams(listLayoutParams);
        // Both run here before any question exists, so review mode and the default not-liked
        // favorite icon are applied right away.
        updateLoadingState();
        updateLikeState();
    }

    /**
     * The adapter is notified before the layout animation is scheduled, so the freshly filled rows
     * are the ones that slide in from the right.
     */
    private void playListAnimation(RecyclerView listView) {
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(listView.getContext(), R.anim.layout_animation_from_right);
        listView.setLayoutAnimation(controller);
        listView.getAdapter().notifyDataSetChanged();
        listView.scheduleLayoutAnimation();
    }

    /**
     * isRelive is "1" only from onWatchAd, together with the current question id, which asks again
     * for the same question. Every other caller passes "0" or an empty string. With no network the
     * error layout is shown and no request is sent.
     */
    private void loadQuestion(String isRelive, String questionId) {
        LogUtils.debug("setUserVisibleHint", ">>loadData ");
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showNetEmpty(true);
            return;
        }
        // Current media is stopped before the request so the old question's sound or video does
        // not run on while the new one loads.
        stopPlayback();
        PostRequest request = RetrofitHttpManager.post("http://api.quiz.example/ent/game/get_question");
        request.params("is_relive", isRelive);
        request.params("question_id", questionId);
        request.execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                parseQuestion((String) t);
            }

            @Override
            public void onError(ApiException e) {
                LogUtils.logException(e);
                LogUtils.debug(TAG, "onError question=" + "e " + e);
                showNetEmpty(true);
            }

            public void parseQuestion(String result) {
                LogUtils.debug(TAG, "question=" + result);
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // Code 1 fills the page, code -404 hides the headers and title and fetches the
                    // end text, and any other code shows the server message or a fallback toast. A
                    // parse exception shows the error layout.
                    if (jsonResult.optInt("code") == 1) {
                        showNetEmpty(false);
                        // The same data is read twice: Gson maps it to QuestionEntity, and a
                        // JSONObject view reads the like field that the entity does not hold.
                        question = GsonUtils.getGson().fromJson(jsonResult.optString("data"), QuestionEntity.class);

                        JSONObject jsonData = jsonResult.optJSONObject("data");
                        LogUtils.debug("like", ">>>like" + jsonData.optInt("like"));
                        likeStatus = jsonData.optInt("like");
                        HashMap<String, String> stat = new HashMap<>();
                        stat.put("musicId", question.getMusic_id());
                        StatUtils.onEvent("b_answer_show", stat);
                        questionStartTime = System.currentTimeMillis();
                        // The evaluation guide is shown only the first time a question has
                        // evaluation_rule 1, because the preference flips to false before the
                        // dialog opens.
                        if (question.getEvaluation_rule() == 1 && PrefsUtils.getBoolean("file_user_data", "evaluation_guide_first", true)) {
                            PrefsUtils.putBoolean("file_user_data", "evaluation_guide_first", false);
                            DialogHelper.showEvaluationGuide(getContext());
                        }
                        // The proxied URL is stored as the current audio and video URL. Whenever
                        // the proxy rewrites it, it no longer equals the raw last URL, so onResume
                        // and visibility changes start the new media instead of resuming the old.
                        String proxyUrl = BaseApplication.getProxy().getProxyUrl(question.getPlay_url());
                        audioUrl = proxyUrl;
                        videoUrl = proxyUrl;
                        updateLikeState();
                        inviteRule = question.getInvite_rule();
                        String inviteUrl = question.getInvite_url();
                        // A task status of -5 sends nothing. Any other invite data is sent as an
                        // "update_share_stu" local broadcast with the rule, the data's string form
                        // and the invite URL.
                        if (question.getInvite_data() != null && question.getInvite_data().getTask_status() != -5) {
                            isUpdateShareData = true;
                            Intent intent = new Intent("update_share_stu");
                            intent.putExtra("invite_rule", inviteRule);
                            intent.putExtra("result", question.getInvite_data().toString());
                            intent.putExtra("invite_url", inviteUrl);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        }
                        if (question.getShow_video() == 1) {
                            showVideo = true;
                            videoHeaderView.setVisibility(View.VISIBLE);
                            musicHeaderView.setVisibility(View.GONE);
                            videoHeaderView.bindQuestion(getActivity(), question);
                        } else {
                            showVideo = false;
                            videoHeaderView.setVisibility(View.GONE);
                            musicHeaderView.setVisibility(View.VISIBLE);
                            musicHeaderView.bindQuestion(getActivity(), question);
                        }
                        // The lucky-phone state is always applied to the music header, even when
                        // the video header is the one on display.
                        if (question.isLucky_phone()) {
                            musicHeaderView.showLuckyPhone();
                        } else {
                            musicHeaderView.hideLuckyPhone();
                        }
                        questionTitle.setText(question.getTitle());
                        // When show_friend is 1, the player's game level is inserted into an HTML
                        // tip with a colored font tag and shown in the bind-friend dialog.
                        if (question.getShow_friend() == 1) {
                            String tipText = "您已猜对歌曲" + "<font color = '#E65F16'> " + question.getGame_level() + " </font>" + "首，快去绑定好友提现吧～";
                            DialogHelper.showBindFriendDialog(getContext(), tipText);
                        }
                        // showQuestionContent schedules playback 500 ms later, so the novice guide
                        // and other state set up here run before the media starts.
                        showQuestionContent();
                        showNoviceGuide();
                        updateLoadingState();
                        loadBannerAd();
                    } else if (jsonResult.optInt("code") == -404) {
                        videoHeaderView.setVisibility(View.GONE);
                        musicHeaderView.setVisibility(View.GONE);
                        questionTitle.setVisibility(View.GONE);
                        loadBehaviorConfig();
                    } else {
                        Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(jsonResult.optString("message")) ? "请重试" : jsonResult.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, e);
                    showNetEmpty(true);
                }
            }
        });
    }

    /**
     * Does nothing unless AppConfig.bannerAdEnabled. An ad that is already loaded is used at once;
     * otherwise one is fetched asynchronously and only the first non-null result is used. Fetch
     * errors are ignored.
     */
    private void loadBannerAd() {
        if (!AppConfig.bannerAdEnabled) {
            return;
        }
        UnionAdSlot adSlot = new UnionAdSlot.Builder()
                .setSlotId(248100L)
                .setAdCount(1)
                .setExpressViewSize(600, 0)
                .setTemplate(100)
                .build();
        UnionBannerAd unionBannerAd = AdUnionTool.getAdTool().getAdManager().loadBannerAd(adSlot);
        if (unionBannerAd != null) {
            // Each ad is rendered before it goes to the adapter, on both the immediate path and
            // the fetched path.
            unionBannerAd.render();
            answerAdapter.setBannerAd(unionBannerAd);
        } else {
            AdUnionTool.getAdTool().getAdManager().fetchBannerAd(adSlot, new UnionBannerAd.UnionBannerAdListener() {
                @Override
                public void onLoad(List<UnionBannerAd> list) {
                    if (list != null && !list.isEmpty() && list.get(0) != null) {
                        list.get(0).render();
                        answerAdapter.setBannerAd(list.get(0));
                    }
                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }
    }

    /**
     * Repeats the invite broadcast logic of the question parser, using the invite_data endpoint.
     * onResume calls it once isUpdateShareData is set, and errors are only logged.
     */
    private void updateShareData() {
        RetrofitHttpManager.post("http://api.quiz.example/ent/invite/invite_data").execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                parseInviteData((String) t);
            }

            @Override
            public void onError(ApiException e) {

            }

            public void parseInviteData(String result) {
                LogUtils.debug(TAG, "invite_data=" + result);
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    if (jsonResult.optInt("code") == 1) {
                        InviteDataEntity inviteDataEntity = GsonUtils.getGson().fromJson(jsonResult.optString("data"), InviteDataEntity.class);
                        inviteRule = inviteDataEntity.getInvite_rule();
                        String inviteUrl = inviteDataEntity.getInvite_url();
                        if (inviteDataEntity.getInvite_data() != null && inviteDataEntity.getInvite_data().getTask_status() != -5) {
                            isUpdateShareData = true;
                            Intent intent = new Intent("update_share_stu");
                            intent.putExtra("invite_rule", inviteRule);
                            intent.putExtra("result", inviteDataEntity.getInvite_data().toString());
                            intent.putExtra("invite_url", inviteUrl);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.debug(TAG, "updateShareData error:" + e.getMessage());
                }
            }
        });
    }


    /**
     * Called after a -404 question response. A code 1 response stores end_text in AppConfig, and
     * showQuestionContent then shows that end state, since non-empty end text takes priority over
     * the answer list.
     */
    private void loadBehaviorConfig() {
        RetrofitHttpManager.post("http://api.quiz.example/ent/behaviors/config").execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                parseBehaviorConfig((String) t);
            }

            @Override
            public void onError(ApiException e) {

            }

            public void parseBehaviorConfig(String result) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    int code = jsonResult.optInt("code");
                    JSONObject jsonData = jsonResult.optJSONObject("data");
                    if (code == 1) {
                        AppConfig.endText = jsonData.optString("end_text");
                        showQuestionContent();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Runs only while the page is visible. The novice-extract dialog and the forced withdraw guide
     * are decided separately, so a question can trigger both.
     */
    private void showNoviceGuide() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (question != null && question.getShow_novice_extract() == 1) {
            DialogHelper.showNoviceExtractDialog(getActivity());
        }
        if (question == null || question.getShow_novice_draw() != 1) {
            return;
        }
        StatUtils.onEvent("b_show_dialog_withdraw_new", null);
        //强制引导提现
        GuideComponent component = new GuideComponent.Builder()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (withdrawDialog != null) {
                            withdrawDialog.remove();
                        }
                    }
                })
                .build();
        // The guide highlights the red-packet layout as a rounded rectangle with an 8dp radius.
        // Tapping the highlight removes the guide dialog.
        GuideBuilder builder = GuideBuilder.newInstance()
                .addHighLight(guideRedLayout, HighLight.Shape.ROUND_RECTANGLE, DensityUtils.dp2px(getActivity(), 8f), 0, component);
        builder.setLayoutRes(R.layout.guide_newbie_1, new int[0]);
        builder.setCancelable(true);
        withdrawDialog = DialogBuilder.with(getActivity())
                .setLabel("showWithdrawDialog")
                .addGuidePage(builder)
                .setAlwaysShow(false)
                .setListener(new DialogListener() {
                    // Confirming posts two EventBus events, a MessageEvent with code 2 and key
                    // "key_my_page" and a PersonRefreshMessageEvent with code 2, for other screens
                    // to handle.
                    @Override
                    public void onConfirm(GuideDialog dialog) {
                        StatUtils.onEvent("b_click_dialog_withdraw_new", null);
                        EventBus.getDefault().post(new MessageEvent(2, "key_my_page"));
                        EventBus.getDefault().post(new PersonRefreshMessageEvent(2));
                    }

                    @Override
                    public void onDismiss(GuideDialog dialog) {
                    }
                })
                .show();
    }


    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    /**
     * In video mode the shared video player manager is released when the fragment is destroyed.
     * The audio player was already released in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "onDestroy ");
        if (showVideo && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            VideoPlayerManager.getInstance().release();
        }
    }

    /**
     * Code 1 reloads at once with empty parameters. Code 2 only sets needReload, so the reload
     * waits for the next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BoxGuideMessage event) {
        switch (event.code) {
            case 1:
                loadQuestion("", "");
                break;
            case 2:
                needReload = true;

                break;
            default:
                break;
        }
    }

    /**
     * Video mode releases the shared player manager completely; audio mode stops the audio player.
     * Both branches are used before a reload and when an answer dialog opens.
     */
    private void stopPlayback() {
        if (showVideo && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            VideoPlayerManager.getInstance().release();
        } else if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * While the video thumbnail is still visible, the player is released instead of paused.
     * Otherwise pausing is tried, and any exception it throws is ignored.
     */
    private void pausePlayback() {
        if (showVideo && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            if (videoHeaderView.videoPlayer.thumbImageView != null && videoHeaderView.videoPlayer.thumbImageView.getVisibility() == View.VISIBLE) {
                VideoPlayerManager.getInstance().release();
            } else {
                try {
                    videoHeaderView.videoPlayer.pauseVideo();
                } catch (Exception e) {
                }
            }
        } else if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    /**
     * Does nothing while the page is not visible. Exceptions from resuming video are swallowed, as
     * they are for pausing.
     */
    private void resumePlayback() {
        if (!getUserVisibleHint()) {
            return;
        }
        if (showVideo && videoHeaderView != null && videoHeaderView.videoPlayer != null) {
            try {
                videoHeaderView.videoPlayer.resumeVideo();
            } catch (Exception e) {
            }
        } else if (audioPlayer != null) {
            audioPlayer.resume();
        }

    }

    /**
     * Non-empty AppConfig.endText always wins, even when a question is loaded: the text is
     * rendered as HTML, the answer list and the active header's progress are hidden, and the
     * method returns without scheduling playback. With no end text and no question nothing
     * changes.
     */
    private void showQuestionContent() {
        if (!TextUtils.isEmpty(AppConfig.endText)) {
            endText.setVisibility(View.VISIBLE);
            endText.setText(Html.fromHtml(AppConfig.endText));
            questionList.setVisibility(View.GONE);
            if (showVideo) {
                videoHeaderView.showEnd();
                videoHeaderView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            } else {
                musicHeaderView.showEnd();
                musicHeaderView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            }
            return;
        } else if (question == null) {
            return;
        } else {
            if (!showVideo) {
                musicHeaderView.showAnswering();
            }
        }
        questionList.setVisibility(View.VISIBLE);
        // The list is refilled in place so the adapter sees the new answers. Answer rows keep the
        // same positions as in question.getAnswer_list(), which is what submitAnswer indexes with
        // the clicked position.
        answerItems.clear();
        answerItems.addAll(question.getAnswer_list());
        // When banner ads are on, one extra row with view type 1 is appended after the answers for
        // the banner.
        if (AppConfig.bannerAdEnabled) {
            QuestionEntity.AnswerListBean answerListBean = new QuestionEntity.AnswerListBean();
            answerListBean.setViewType(1);
            answerItems.add(answerListBean);
        }
        playListAnimation(questionList);
        setRightAnswer();
        // The listener is set again on every refresh. A user who is not logged in gets the login
        // dialog instead of a submit.
        answerAdapter.setOnAnswerClickListener(new AnswerListAdapter.OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int position) {
                if (!AccountManager.getInstance().isLogin()) {
                    DialogHelper.showLoginDialog(getActivity());
                } else {
                    submitAnswer(position);
                }
            }
        });
        answerHeadLayout.setVisibility(View.VISIBLE);
        // Media starts 500 ms after the list is shown, through playQuestionMedia, so the
        // visibility and dialog checks run again at that moment.
        answerHeadLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                playQuestionMedia();
            }
        }, 500L);
    }

    private void setRightAnswer() {
        if (answerAdapter == null || question == null)
            return;
        answerAdapter.setSelectedAnswerId(question.getRight_answer());
    }

    @Override
    public void accountStateChange() {
        LogUtils.debug(TAG, "accountStateChange");
        loadQuestion("0", "0");
    }

    @Override
    public void updateAccountInfo() {
        LogUtils.debug(TAG, "updateAccountInfo");
    }

    @Override
    public void onClick(View v) {
        // The icon changes before the request is sent. likeStatus is flipped first (0 or -1 become
        // 1, anything else becomes 0), and that new value goes out as the status parameter.
        if (v.getId() == R.id.favorite_view) {
            LogUtils.debug("like", ">>>initFavorite >>like" + likeStatus);
            if (!AccountManager.getInstance().isLogin()) {
                DialogHelper.showLoginDialog(getActivity());
            } else if (question != null) {
                if (likeStatus == 0 || likeStatus == -1) {
                    HashMap<String, String> stat = new HashMap<>();
                    stat.put("music_id", question.getMusic_id());
                    StatUtils.onEvent("b_like_click", stat);
                    // The like animation plays in place of the static icon. The cancel branch
                    // below hides the animation and shows the not-liked icon.
                    favoriteAnim.setVisibility(View.VISIBLE);
                    favoriteAnim.playAnimation();
                    favoriteIcon.setVisibility(View.GONE);
                    likeStatus = 1;

                } else {
                    HashMap<String, String> stat = new HashMap<>();
                    stat.put("music_id", question.getMusic_id());
                    StatUtils.onEvent("b_like_click", stat);
                    StatUtils.onEvent("b_like_click_cancel", null);
                    favoriteIcon.setVisibility(View.VISIBLE);
                    favoriteAnim.setVisibility(View.GONE);
                    likeStatus = 0;
                    favoriteIcon.setBackgroundResource(R.drawable.no_like);

                }
                PostRequest request = RetrofitHttpManager.post("http://api.quiz.example/ent/behaviors/like_music");
                request.params("music_id", question.getMusic_id());
                request.params("status", "" + likeStatus);
                request.execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object t) {
                        parseLikeResult((String) t);
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.makeToast(getContext(), "操作失败", Toast.LENGTH_LONG).show();
                    }

                    // The success toast reads likeStatus when the response arrives, so it reflects
                    // the latest local state. A failed request or a code other than 1 shows the
                    // failure toast.
                    public void parseLikeResult(String result) {
                        LogUtils.debug(TAG, "URL_LIKE_MUSIC=" + result);
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            if (jsonResult.optInt("code") == 1) {
                                if (likeStatus == 1) {
                                    ToastUtils.makeToast(getActivity(), "收藏成功，可以去我的页面歌单听完整哦～", Toast.LENGTH_SHORT).show();

                                } else {
                                    ToastUtils.makeToast(getActivity(), "取消收藏", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ToastUtils.makeToast(getContext(), "操作失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            ToastUtils.makeToast(getContext(), "操作失败", Toast.LENGTH_LONG).show();
                            LogUtils.debug(TAG, "submitAnswer error:" + e.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Ignores the click when there is no question, the click comes too fast after the last one, or
     * a submission is still running.
     */
    private void submitAnswer(int position) {
        if (question == null || ClickUtils.isFastClick() || answerSubmitting.get()) {
            return;
        }
        Map<String, String> parameters = new HashMap<>();
        parameters.put("question_id", question.getQuestion_id());
        // The list position maps straight to the answer id. The banner row added in
        // showQuestionContent sits after every answer.
        parameters.put("answer_id", "" + question.getAnswer_list()
                .get(position).getAnswer_id());
        LogUtils.debug(TAG, "question_id=" + question.getQuestion_id() + "answer=" + (position));
        answerSubmitting.set(true);
        // Coin updates in the title view stay frozen from here until a RewardCallback method sets
        // them back to true, so the balance changes only after the result dialog is handled.
        titleView.setCanUpdateCoin(false);
        RetrofitHttpManager.post("http://api.quiz.example/ent/game/submit_answer").params(parameters).execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object t) {
                parseSubmitAnswer((String) t);
            }

            @Override
            public void onError(ApiException e) {
                // A network error clears the guard, stops media and shows the error dialog with
                // the same reward callback, so that dialog's choices reload the question as well.
                answerSubmitting.set(false);
                stopPlayback();
                DialogHelper.showAnswerErrorDialog(getActivity(), "网络异常", rewardListener);
            }

            public void parseSubmitAnswer(String result) {
                LogUtils.debug(TAG, "submitAnswer=" + result);
                answerSubmitting.set(false);
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    if (jsonResult.optInt("code") == 1) {
                        JSONObject jsonData = jsonResult.optJSONObject("data");
                        AnswerEntity answer = new Gson().fromJson(jsonData.toString(), AnswerEntity.class);
                        // Only answerPlayMode 0 or 1 stops media before the dialog. In any other
                        // mode the question's media keeps playing behind the result or error
                        // dialog.
                        if (AppConfig.answerPlayMode == 0 || AppConfig.answerPlayMode == 1) {
                            stopPlayback();
                        }
                        DialogHelper.showAnswerResultDialog(getActivity(), answer, questionStartTime, rewardListener);
                    } else {
                        if (AppConfig.answerPlayMode == 0 || AppConfig.answerPlayMode == 1) {
                            stopPlayback();
                        }
                        DialogHelper.showAnswerErrorDialog(getActivity(), jsonResult.optString("message"), rewardListener);
                    }
                } catch (Exception e) {
                    LogUtils.debug(TAG, "submitAnswer error:" + e.getMessage());
                    if (AppConfig.answerPlayMode == 0 || AppConfig.answerPlayMode == 1) {
                        stopPlayback();
                    }
                    DialogHelper.showAnswerErrorDialog(getActivity(), "数据异常", rewardListener);
                }
            }
        });
    }

    /**
     * Refreshes the status bar and title, then either resumes media that was already started for
     * the current question (refreshing invite data if isUpdateShareData is set) or starts it. A
     * pending needReload runs last, and its loadQuestion stops whatever media just began.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("setUserVisibleHint", "onResume updateShareData>>" + "isUpdateShareData " + isUpdateShareData);
        applyStatusBar();
        refreshTitleView();
        if ((!TextUtils.isEmpty(audioUrl) && audioUrl.equals(lastAudioUrl))
                || (!TextUtils.isEmpty(videoUrl) && videoUrl.equals(lastVideoUrl))) {
            resumePlayback();
            if (isUpdateShareData) {
                updateShareData();
            }
        } else {
            playQuestionMedia();
        }
        if(needReload){
            needReload=false;
            loadQuestion("","");
        }
    }

    /**
     * Applies the dark status bar font only while this page is the visible one, so a hidden page
     * does not change the bar's style.
     */
    @Override
    public void applyStatusBar() {
        if (getUserVisibleHint()) {
            StatusBarUtils.with(this).setDarkFont(true).apply();
        }
    }

    /**
     * Undoes what onCreateView set up. RewardCallback objects still held by open dialogs only hold
     * a weak reference, so they stop acting once the fragment is collected.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        rewardListener = null;
        AccountManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }


    /**
     * In review mode (reviewMode 1) the progress area is hidden on whichever header is active and
     * on the answer layout. Otherwise nothing changes.
     */
    private void updateLoadingState() {
        if (AppConfig.reviewMode == 1) {
            if (showVideo) {
                videoHeaderView.hideProgress();
            } else {
                musicHeaderView.hideProgress();
            }
            rootView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when AppConfig.favoriteSwitch equals "s". Each call resets the button to the
     * static icon with the animation hidden, choosing the liked or not-liked drawable from
     * likeStatus. A status of -2 hides the whole button.
     */
    private void updateLikeState() {
        LogUtils.debug("like", ">>>initFavorite like" + likeStatus);
        if (!AppConfig.favoriteSwitch.equals("s")) {
            return;
        }
        if (likeStatus == -2) {
            favoriteLayout.setVisibility(View.GONE);
            return;
        }
        favoriteLayout.setVisibility(View.VISIBLE);
        favoriteAnim.setVisibility(View.GONE);
        favoriteIcon.setVisibility(View.VISIBLE);
        if (likeStatus == 0 || likeStatus == -1) {
            favoriteIcon.setBackgroundResource(R.drawable.no_like);
        } else {
            favoriteIcon.setBackgroundResource(R.drawable.like);
        }
    }

    /**
     * Code 7 reloads with is_relive "0" and the current question id, or "0" when there is no
     * question yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PersonRefreshMessageEvent event) {
        switch (event.code) {
            case 7:
                loadQuestion("0", question == null ? "0" : question.getQuestion_id());
                break;
            default:
                break;
        }
    }


    @Override
    protected String getPageName() {
        return "p_answer";
    }

    /**
     * Passed to the answer dialogs. A WeakReference lets those dialogs hold the callback without
     * keeping the fragment alive, and each method returns at once if the fragment is gone.
     */
    static class RewardCallback implements DialogHelper.AnswerResultListener {
        WeakReference<AnswerFragment> fragmentRef;

        public RewardCallback(AnswerFragment answerFragment) {
            fragmentRef = new WeakReference<>(answerFragment);
        }


        @Override
        public void onWatchAd() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            LogUtils.debug(TAG, "onWatchAd");
            if (fragmentRef.get().question == null) {
                fragmentRef.get().loadQuestion("0", "0");
            } else {
                fragmentRef.get().loadQuestion("1", fragmentRef.get().question.getQuestion_id());
            }
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            fragmentRef.get().refreshTitleView();

        }

        @Override
        public void onReward() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            LogUtils.debug(TAG, "onReward");
            fragmentRef.get().loadQuestion("0", "0");
            AudioPlayer.getSoundInstance().playRaw(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            fragmentRef.get().coinAnimView.setVisibility(View.VISIBLE);
            fragmentRef.get().coinAnimView.playAnimation();

        }

        @Override
        public void onRewardDouble() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            LogUtils.debug(TAG, "onRewardDouble");
            fragmentRef.get().loadQuestion("0", "0");
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            AudioPlayer.getSoundInstance().playRaw(fragmentRef.get().getActivity(), R.raw.coin_rounnd);
            fragmentRef.get().coinAnimView.setVisibility(View.VISIBLE);
            fragmentRef.get().coinAnimView.playAnimation();

        }

        @Override
        public void onJump() {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            LogUtils.debug(TAG, "onJump");
            fragmentRef.get().loadQuestion("0", "0");
            fragmentRef.get().titleView.setCanUpdateCoin(true);
            fragmentRef.get().refreshTitleView();
        }
    }
}
