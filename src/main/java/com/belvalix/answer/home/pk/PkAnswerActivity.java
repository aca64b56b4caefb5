/*
 * Runs one head-to-head music quiz against a matched opponent whose answer second and score for
 * each question come from the server. loadQuestion fetches a question, builds the option rows,
 * starts the song and calls refreshUI, whose intro animation ends by starting the countdown in
 * countDownHandler. A tap, the opponent's answer second or the tenth tick calls setAnswerResult,
 * which fills answerData and, after 800 ms, sends it with submitAnswer. That reply either loads
 * the next question or shows the win or lose dialog, and dismissing the dialog finishes the
 * activity. onPause caches the pending answer and stops the countdown, and onResume resends it
 * while lastLoadTime is non-zero.
 */
package com.belvalix.answer.home.pk;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.melneza.retrofithttp.GsonUtils;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.melneza.retrofithttp.request.PostRequest;
import com.liquid.box.base.AppBoxBaseActivity;
import com.belvalix.answer.R;
import com.belvalix.answer.customview.VerticalProgress;
import com.belvalix.answer.home.pk.adapter.SelectionsAdapter;
import com.belvalix.answer.home.pk.entity.AnswerData;
import com.belvalix.answer.home.pk.entity.PkQuestionData;
import com.belvalix.answer.home.pk.entity.RewardData;
import com.belvalix.answer.home.pk.entity.SelectionsData;

import ddcg.PkResultDialog;
import ddcg.DensityUtils;
import ddcg.RichTextBuilder;
import ddcg.MusicPlayer;
import ddcg.ImageLoader;
import ddcg.LogUtils;
import ddcg.NetworkUtils;
import ddcg.StringUtils;
import ddcg.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The same instance serves every question of the match, so per-question fields are reset by
 * loadQuestion and refreshUI rather than rebuilt.
 */
public class PkAnswerActivity extends AppBoxBaseActivity {
    private TextView questionName;
    private ScaleAnimation questionInAnim;
    private ScaleAnimation questionOutAnim;
    /**
     * One list instance, cleared and refilled from answer_list on every load before it is passed
     * to the adapter with setData.
     */
    private List<SelectionsData> selections = new ArrayList<>();
    private LinearLayout emptyLayout;
    private TextView rewardTitleText;
    private ImageView pkTitle;
    private View pkContent;
    private View rewardTitleView;
    private ImageView leftAvatar;
    private ImageView rightAvatar;
    /**
     * Shows yellowCountdownIds for the current tick; cleared to no image when time runs out or a
     * new question starts.
     */
    private ImageView countDownNum; //倒计时数字图片。
    private TextView progressNum; //进度文字
    private RecyclerView selectionsList;
    private RelativeLayout contentBg;
    private ImageView recordImg; //圆形图片
    private RelativeLayout recordImgView; //包含圆形图片。
    private MusicPlayer musicPlayer;//播放音频
    private RelativeLayout leftAvatarBg;
    private RelativeLayout rightXView; //X 背景
    private ImageView rightNumImg; //右边连对的数字。

    //答题结果动画
    private LottieAnimationView rightAvatarAnswer;
    private LottieAnimationView leftAvatarAnswer;

    private VerticalProgress leftBar;
    private LinearLayout leftNums;
    private LinearLayout rightNums;
    private VerticalProgress rightBar;
    /**
     * Shared by the second and third digit views in setNums; the negative left margin of 10 px
     * pulls each digit onto the one before it.
     */
    private LinearLayout.LayoutParams numLayoutParams;

    private SelectionsAdapter selectionsAdapter;
    /**
     * Stays null until the first question loads; onPause and onResume test it so nothing is cached
     * or sent before that.
     */
    private PkQuestionData pkData;

    //黑色
    private int blackDigitIds[] = {
            R.drawable.zero_black,
            R.drawable.one_black,
            R.drawable.two_black,
            R.drawable.three_black,
            R.drawable.four_black,
            R.drawable.five_black,
            R.drawable.six_black,
            R.drawable.seven_black,
            R.drawable.eight_black,
            R.drawable.nine_black
    };
    //倒计时
    private int yellowCountdownIds[] = {
            R.drawable.ten_yellow,
            R.drawable.nine_yellow,
            R.drawable.eight_yellow,
            R.drawable.seven_yellow,
            R.drawable.six_yellow,
            R.drawable.five_yellow,
            R.drawable.four_yellow,
            R.drawable.three_yellow,
            R.drawable.two_yellow,
            R.drawable.one_yellow
    };
    //黄色 显示在右边，数字为下标加1.
    private int yellowDigitIds[] = {
            R.drawable.one_yellow,
            R.drawable.two_yellow,
            R.drawable.three_yellow,
            R.drawable.four_yellow,
            R.drawable.five_yellow,
            R.drawable.six_yellow,
            R.drawable.seven_yellow,
            R.drawable.eight_yellow,
            R.drawable.nine_yellow,
            R.drawable.ten_yellow
    };


    /**
     * The what value of every countdown tick; removeMessages with it breaks the chain of pending
     * ticks.
     */
    private int countDownMessage = 0x1;
    /**
     * The second at which the opponent answers; refreshUI replaces it from match_action cost_time,
     * so 5 holds only until the first question.
     */
    private int costTime = 5; //机器人反应的秒数
    /**
     * Elapsed seconds of the current question, 0 to 10, taken from each tick's obj; 10 means time
     * is up and taps are ignored.
     */
    private int currentCount = 0;
    /**
     * The currentCount at the user's tap, or 10 when there was none; sent to the server as
     * cost_time.
     */
    private int answerTime = 10; //你回答的时间
    private String questionId;

    private int totalScore = 0; //总共分值大小
    private int userScore = 0; //你的分值大小。
    private int rebotScore = 0; //机器人的分值大小
    /**
     * Index into answer_list of the user's choice; -1 means no answer yet and is sent as an empty
     * answer id.
     */
    private int selectedIndex = -1; //你点击选择的Index。
    /**
     * Set in onPause so a submit reply that arrives in the background does not load the next
     * question.
     */
    private boolean paused = false; //Activity是否进入后台了。

    /**
     * One instance, filled by setAnswerResult or onPause and read by submitAnswer when it builds
     * the request.
     */
    private AnswerData answerData = new AnswerData();

    /**
     * Each tick carries its elapsed second in obj and, while below ten, queues the next tick 1000
     * ms later, so ticks form a chain that one removeMessages call stops. Ticks and taps run on
     * the thread that created this Handler.
     */
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == countDownMessage) {
                // Stored before anything else so the click listener sees the latest second.
                currentCount = (int) msg.obj;
                if (countDownNum != null) {
                    // The next tick is queued first, so the chain keeps going while this tick
                    // updates the image and scores.
                    if (currentCount < 10) {
                        Message m = Message.obtain();
                        m.what = countDownMessage;
                        m.obj = currentCount + 1;
                        this.sendMessageDelayed(m, 1000);
                        countDownNum.setBackgroundResource(yellowCountdownIds[currentCount]);

                        // With no tap yet, the opponent's points are added when the tick reaches
                        // costTime, but the question stays open for the user. Example: costTime 4,
                        // no tap by second 4, so rebotScore grows by match_action score at tick 4.
                        if (selectedIndex == -1 && currentCount == costTime) { //当没有选择，并且机器人完成计算了，机器人显示结果，同时更新机器人的分数。
                            rebotScore = rebotScore + pkData.getQuestion_info().getMatch_action().getScore();
                            setRightProgress(rebotScore, pkData.getQuestion_info().getMatch_action().getScore());
                        }
                        if (selectedIndex != -1) {
                            // The user answered before the opponent, so the reveal waits for this
                            // tick. Example: tap at second 2 with costTime 6 adds the opponent's
                            // score, shows the result and ends the question at tick 6. A tap at or
                            // after costTime is handled in the click listener instead.
                            if(answerTime < costTime){
                                if(currentCount == costTime){ //当选择了答案之后，并且机器人的答案结果出来了，机器人显示结果，同时更新机器人的分数。
                                    rebotScore = rebotScore + pkData.getQuestion_info().getMatch_action().getScore();
                                    setRightProgress(rebotScore, pkData.getQuestion_info().getMatch_action().getScore());
                                    //展示结果。
                                    selectionsAdapter.showResult();
                                    setAnswerResult(); //设置结果。
                                }
                            }

                        }
                    } else {
                        // Tick 10 ends the question; answerTime is still 10 here if the user never
                        // tapped.
                        setAnswerResult(); //设置结果。
                        countDownNum.setBackgroundResource(0);
                    }
                }
            }
        }
    };

    /**
     * Time of the last question load; 0 means nothing loaded or the match is over, and onResume
     * resends only while it is positive.
     */
    private long lastLoadTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionId = getIntent().getStringExtra("question_id");
        musicPlayer = MusicPlayer.getInstance();
        setContentView(R.layout.activity_pk_answer);
        emptyLayout = findViewById(R.id.layout_net_empty);
        pkContent = findViewById(R.id.pk_content);
        rewardTitleView = findViewById(R.id.reward_title);
        pkTitle = findViewById(R.id.pk_title);
        leftAvatar = findViewById(R.id.left_avatar);
        rightAvatar = findViewById(R.id.right_avatar);
        rewardTitleText = findViewById(R.id.reward_title_tv);
        recordImg = findViewById(R.id.record_img);
        recordImgView = findViewById(R.id.record_img_view);
        leftAvatarBg = findViewById(R.id.left_avatar_bg);
        rightAvatarAnswer = findViewById(R.id.right_avatar_answer);
        leftAvatarAnswer = findViewById(R.id.left_avatar_answer);
        rightXView = findViewById(R.id.right_x_view);
        rightNumImg = findViewById(R.id.right_num);

        questionName = findViewById(R.id.question_name);
        // This one animation instance is restarted by refreshUI for every question.
        questionInAnim = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.text_scale_anim);
        questionName.startAnimation(questionInAnim);
        questionOutAnim = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.text_scale_anim2);
        countDownNum = findViewById(R.id.count_down_num); //倒计时数字图片。
        progressNum = findViewById(R.id.progress_num); //进度文字
        contentBg = findViewById(R.id.content_bg);
        // The content rows slide in from the bottom in reverse order; when that ends the record
        // image spins endlessly, one linear turn every 4000 ms.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.content_animation_from_bottom);
        controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
        controller.setDelay(1);
        contentBg.setLayoutAnimation(controller);
        controller.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentBg.clearAnimation();
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(4000);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                recordImg.startAnimation(rotateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        selectionsList = findViewById(R.id.selections);
        leftBar = findViewById(R.id.left_bar_cg);
        leftNums = findViewById(R.id.left_nums);
        rightNums = findViewById(R.id.right_nums);
        rightBar = findViewById(R.id.right_bar_cg);
        numLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        numLayoutParams.leftMargin = -10;
        selectionsAdapter = new SelectionsAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        selectionsList.setLayoutManager(layoutManager);
        selectionsList.setAdapter(selectionsAdapter);
        loadQuestion(questionId);
        selectionsAdapter.setOnSelectionClickListener(new SelectionsAdapter.OnSelectionClickListener() {
            @Override
            public void onSelectionClick(int index) {
                // Once the countdown reaches 10 the question is over and further taps do nothing.
                if(currentCount == 10){ //结束了之后，点击不了。
                    return;
                }
                answerTime = currentCount; //花费了多少时间回答问题。
                selectedIndex = index; //选择的答案index.


                // A correct tap plays the success animation on the user's side, shows the streak
                // overlay when continue_win is positive and adds time-based points.
                if (index == selectionsAdapter.getRightPosition()) {
                    leftAvatarAnswer.setImageAssetsFolder("images_rebot_success");
                    leftAvatarAnswer.setAnimation("data_rebot_success.json");
                    leftAvatarAnswer.playAnimation();
                    if(pkData.getContinue_win() > 0){ //有连对时，显示X和右边对应的连对数字。
                        rightXView.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(PkAnswerActivity.this, R.anim.left_anim);
                        rightXView.startAnimation(animation);
                        rightNumImg.setBackgroundResource(yellowDigitIds[pkData.getContinue_win()]);
                        // A fresh Handler hides the streak overlay again after 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rightXView.setVisibility(View.GONE);
                            }
                        }, 1000);
                    }
                    // question index is zero based, so index plus one equal to question_count
                    // marks the last question. Points are (10 - currentCount) * second_score,
                    // times last_doubled on the last one. Example: tap at second 3 with
                    // second_score 10 gives 70, or 140 when last_doubled is 2.
                    if (pkData.getQuestion_info().getIndex() + 1 == pkData.getQuestion_count()) {
                        userScore = userScore + (10 - currentCount) * pkData.getSecond_score() * pkData.getLast_doubled();
                    } else {
                        userScore = userScore + (10 - currentCount) * pkData.getSecond_score();
                    }
                    setLeftProgress(userScore); //更新你的分数。
                } else {
                    leftAvatarAnswer.setImageAssetsFolder("images_rebot_error");
                    leftAvatarAnswer.setAnimation("data_rebot_error.json");
                    leftAvatarAnswer.playAnimation();
                }
                // The opponent has already answered at costTime, so the tap marks the choice,
                // reveals the result and ends the question at once. Example: costTime 4, tap at
                // second 6.
                if (answerTime >= costTime) { //机器人已经作答，直接显示结果。
                    selectionsAdapter.setSelectedPosition(selectedIndex);
                    selectionsAdapter.showResult();
                    setAnswerResult(); //设置结果。
                }

                // Tapped before the opponent: only the choice is marked and the countdown handler
                // reveals everything at costTime.
                if(answerTime < costTime) { //当回答的跟机器人的时间不一致，点击之后，只选择这个区域内，不要显示答案。
                    selectionsAdapter.setSelectedPosition(selectedIndex);
                }

            }
        });
    }


    /**
     * 设置分数结果。
     */
    public void setAnswerResult() {
        // Pausing music and removing pending ticks first means no later tick can reach the
        // end-of-question branches for this question.
        pausePlayer();
        countDownHandler.removeMessages(countDownMessage);
        // No selection is sent as an empty answer id; otherwise the id is taken from answer_list
        // at selectedIndex.
        if (selectedIndex == -1) { //当没有选择答案的时候，就为空。
            answerData.setAnswer_id("");
        } else {
            answerData.setAnswer_id(pkData.getQuestion_info().getAnswer_list().get(selectedIndex).getAnswer_id());
        }

        answerData.setCost_time(answerTime);
        answerData.setIndex(pkData.getQuestion_info().getIndex());
        // The 800 ms delay leaves the revealed result on screen before the answer is sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                submitAnswer();// 提交答案。
            }
        }, 800);

    }

    /**
     * 设置左边的进度值。
     */
    private void setLeftProgress(int score) {
        // Redraws the digit images and moves the bar; leftBar's max was set to totalScore on the
        // first question.
        setNums(score, leftNums); //更新你的步进值
        leftBar.setProgress(score);

    }

    /**
     * 设置右边的进度值。
     */
    private void setRightProgress(int score, int questionScore) {
        setNums(score, rightNums);
        LogUtils.debug("PkAnswerActivityTAG", ">>setRightProgress score "+questionScore);
        rightBar.setProgress(score);
        // questionScore -1 only sets the digits and bar with no animation, 0 plays the error
        // animation on the opponent's side, and any other value plays the success one.
        if(questionScore == -1){ //默认
            return;
        }else if(questionScore == 0){
            rightAvatarAnswer.setImageAssetsFolder("images_rebot_error");
            rightAvatarAnswer.setAnimation("data_rebot_error.json");
            rightAvatarAnswer.playAnimation();
        }else{ //答对了，那就是绿色。
            rightAvatarAnswer.setImageAssetsFolder("images_rebot_success");
            rightAvatarAnswer.setAnimation("data_rebot_success.json");
            rightAvatarAnswer.playAnimation();
        }

    }

    /**
     * 刷新UI。
     */
    public void refreshUI() {
        // Resets per-question state; currentCount is not touched here because loadQuestion sets it
        // just before this call.
        answerTime = 10;
        costTime = 0;
        selectedIndex = -1;
        countDownNum.setBackgroundResource(0); //清除倒计时
        progressNum.setText((pkData.getQuestion_info().getIndex() + 1) + "/" + pkData.getQuestion_count());
        costTime = pkData.getQuestion_info().getMatch_action().getCost_time();
        // The listener is attached to the same reused animation each time and replaces the one
        // from the previous question.
        questionName.startAnimation(questionInAnim);
        questionInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // On start the question number is shown, with a toast on the last question; on end
                // the text switches to the title with the out animation.
                if (pkData.getQuestion_info().getIndex() + 1 == pkData.getQuestion_count()) {
                    Toast.makeText(PkAnswerActivity.this, "最后一首歌曲，分值2倍", Toast.LENGTH_LONG).show();
                }
                questionName.setText("第" + (pkData.getQuestion_info().getIndex() + 1) + "首");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                questionName.clearAnimation();
                questionName.startAnimation(questionOutAnim);
                questionName.setText(pkData.getQuestion_info().getTitle());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //从右边进入的动画
        recordImg.clearAnimation();
        // The record slides in from the right; only when that ends does the spin restart, the
        // countdown begin and the options appear, so the intro time never counts against the user.
        Animation rightAnimation = AnimationUtils.loadAnimation(this, R.anim.right_anim);
        recordImgView.startAnimation(rightAnimation);
        rightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recordImg.clearAnimation();
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(4000);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                recordImg.startAnimation(rotateAnimation);
                setCountDown();
                selectionsList.setVisibility(View.VISIBLE);
                LayoutAnimationController selectController = AnimationUtils.loadLayoutAnimation(PkAnswerActivity.this, R.anim.layout_animation_from_right);
                selectController.setOrder(LayoutAnimationController.ORDER_REVERSE);
                selectionsList.setLayoutAnimation(selectController);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 设置步进值。
     */
    public void setNums(int nums, LinearLayout viewGroup) {
        // Rebuilds the digit images from scratch, one ImageView per decimal digit for one to three
        // digits. Example: 57 gives five then seven; 305 gives three, then 305 / 10 % 10 = 0, then
        // five.
        LogUtils.debug("PkAnswerActivityTAG", ">>setNums num "+nums);
        viewGroup.removeAllViews();
        if (nums < 10) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(blackDigitIds[nums]);
            viewGroup.addView(imageView);
        } else if (nums < 100) {
            ImageView imageView1 = new ImageView(this);
            imageView1.setBackgroundResource(blackDigitIds[nums / 10]);
            ImageView imageView2 = new ImageView(this);
            imageView2.setBackgroundResource(blackDigitIds[nums % 10]);

            viewGroup.addView(imageView1);
            viewGroup.addView(imageView2, numLayoutParams);
        } else {
            ImageView imageView1 = new ImageView(this);
            imageView1.setBackgroundResource(blackDigitIds[nums / 100]);
            ImageView imageView2 = new ImageView(this);
            imageView2.setBackgroundResource(blackDigitIds[nums / 10 % 10]);
            ImageView imageView3 = new ImageView(this);
            imageView3.setBackgroundResource(blackDigitIds[nums % 10]);
            viewGroup.addView(imageView1);
            viewGroup.addView(imageView2, numLayoutParams);
            viewGroup.addView(imageView3, numLayoutParams);

        }
    }

    /**
     * 设置倒计时
     */
    public void setCountDown() {
        // Removing pending ticks first keeps a second call from running two chains at once.
        countDownHandler.removeMessages(countDownMessage);
        countDownNum.setBackgroundResource(yellowCountdownIds[currentCount]);
        // The first tick is sent with no delay and carries currentCount, so the chain starts from
        // the offset loadQuestion set.
        Message msg = countDownHandler.obtainMessage();
        msg.what = countDownMessage;
        msg.obj = currentCount;
        countDownHandler.sendMessage(msg);
    }

    /**
     * 加载问题
     */
    private void loadQuestion(String questionId) {
        // Offline shows the retry screen without a request.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showEmptyState(true);
            return;
        }
        PostRequest request = RetrofitHttpManager.post("https://api.example/ent/pk/get_question")
                .params("question_id", questionId);

        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                LogUtils.printStackTrace(e);
                LogUtils.debug("PkAnswerActivityTAG", "onError question=e " + e);
                showEmptyState(true);
            }

            @Override
            public void onSuccess(String t) {
                onQuestionLoaded(t);
            }

            public void onQuestionLoaded(String data) {
                // Stamped before parsing, so a later resume resends even if the parse below fails.
                lastLoadTime = System.currentTimeMillis();
                LogUtils.debug("PkAnswerActivityTAG", "question=" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    // Only code 1 counts as success; any other code or parse exception shows the
                    // retry screen.
                    if (code == 1) {
                        showEmptyState(false);
                        //is_end  1，结束了 0 没有结束。
                        if (jsonObject.optJSONObject("data").optInt("is_end", 0) == 1) {
                            RewardData resultData = GsonUtils.getGson().fromJson(jsonObject.optString("data"), RewardData.class);
                            //首次加载就已结束时，对手信息取自结果数据。
                            PkQuestionData matchData = pkData != null ? pkData : GsonUtils.getGson().fromJson(jsonObject.optString("data"), PkQuestionData.class);
                            // Zeroing this stops onResume from resending an answer for a finished
                            // match.
                            lastLoadTime = 0; //已结束，返回时不再提交。
                            // win 1 shows the win dialog, any other value the lose dialog, and
                            // dismissing either finishes the activity.
                            if (resultData.getWin() == 1) { //你赢
                                stopPlayer(); //跳转到结果页面，这个页面都停止播放。
                                PkResultDialog.showWinDialog(PkAnswerActivity.this, resultData, matchData.getMatch_name(), matchData.getMatch_head())
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });

                            } else {
                                PkResultDialog.showLoseDialog(PkAnswerActivity.this, resultData, matchData.getMatch_name(), matchData.getMatch_head())
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                            }
                        } else {
                            // An unfinished match returns the next question and replaces pkData.
                            pkData = GsonUtils.getGson().fromJson(jsonObject.optString("data"), PkQuestionData.class);
                            // Index 0 is the first question, so the header, reward text, bar
                            // maximums, zero scores and avatars are set only then.
                            if (pkData.getQuestion_info().getIndex() == 0) {
                                //设置标题图片
                                ImageLoader.load(pkTitle, pkData.getPk_title());
                                String title = String.format(PkAnswerActivity.this.getResources().getString(R.string.reward_title), pkData.getReward() + "元");
                                try {
                                    List<RichTextBuilder.TextSpan> textSpans = new ArrayList<>();
                                    // Any exception while building the highlighted reward text
                                    // falls back to the plain formatted title.
                                    textSpans.add(new RichTextBuilder.TextSpan(pkData.getReward() + "元", DensityUtils.dpToPx(PkAnswerActivity.this, 24), Color.parseColor("#FA6400"), true));
                                    rewardTitleText.setText(RichTextBuilder.build(PkAnswerActivity.this, title, textSpans));
                                } catch (Exception e) {
                                    rewardTitleText.setText(title);
                                }
                                LogUtils.debug("PkAnswerActivityTAG", " countNum pkData.getLast_doubled() * pkData.getSecond_score() "+pkData.getLast_doubled() * pkData.getSecond_score());
                                totalScore = pkData.getTotal_score();
                                leftBar.setMax(totalScore);
                                rightBar.setMax(totalScore);
                                setLeftProgress(0); //设置你的分数
                                setRightProgress(0,-1); //设置机器人的分数,-1为默认。

                                //头像。
                                ImageLoader.loadWithPlaceholder(rightAvatar, pkData.getMatch_head(), R.drawable.avatar_default);
                                ImageLoader.loadWithPlaceholder(leftAvatar, UserManager.getInstance().getAvatar(), R.drawable.avatar_default);

                            }
                            //选项
                            selections.clear();
                            // Each answer becomes a row carrying both avatars. The opponent counts
                            // as right when match_action color is green, and only the rows whose
                            // id matches his_selected_id or whose color is green get the opponent
                            // position or right position set.
                            for (int i = 0; i < pkData.getQuestion_info().getAnswer_list().size(); i++) {
                                SelectionsData selectionData = new SelectionsData();
                                selectionData.setAnswer_name(pkData.getQuestion_info().getAnswer_list().get(i).getAnswer_name());
                                selectionData.setAnswer_id(pkData.getQuestion_info().getAnswer_list().get(i).getAnswer_id());
                                selectionData.setColor(pkData.getQuestion_info().getAnswer_list().get(i).getColor());
                                selectionData.setShowClickStatus(false); //公共样式。
                                selectionData.setClickable(true);
                                selectionData.setShowRebotClickStatus(false);
                                selectionData.setShowUserClickStatus(false);
                                selectionData.setUserIcon(UserManager.getInstance().getAvatar());
                                selectionData.setRebotIcon(pkData.getMatch_head());
                                selectionData.setShowUserClickStatus(false);
                                //机器人是否选择正确了。
                                if (StringUtils.isNotEmpty(pkData.getQuestion_info().getMatch_action().getColor()) && pkData.getQuestion_info().getMatch_action().getColor().equals("green")) {
                                    selectionData.setRebotRight(true);
                                } else {
                                    selectionData.setRebotRight(false);
                                }
                                //机器人选择的位置。
                                if (pkData.getQuestion_info().getMatch_action().getHis_selected_id().equals(pkData.getQuestion_info().getAnswer_list().get(i).getAnswer_id())) {
                                    selectionData.setRebotPosition(i);
                                }
                                //是否是真实答案。
                                if (StringUtils.isNotEmpty(pkData.getQuestion_info().getAnswer_list().get(i).getColor()) && pkData.getQuestion_info().getAnswer_list().get(i).getColor().equals("green")) {
                                    selectionData.setRightPosition(i);
                                }
                                selections.add(selectionData);
                            }
                            //播放新歌
                            musicPlayer.play(pkData.getQuestion_info().getPlay_url());
                            //清除答案。
                            selectionsAdapter.clearAnswers();
                            //隐藏answer
                            selectionsList.setVisibility(View.GONE);
                            selectionsAdapter.setData(selections);
                            // The countdown starts at this offset so that total_time seconds
                            // remain. Example: total_time 8 sets currentCount to 2, so the
                            // countdown image shows eight and the question ends after 8 ticks.
                            currentCount = 10 - pkData.getTotal_time();
                            refreshUI();
                        }
                    } else {
                        showEmptyState(true);
                    }

                } catch (Exception e) {
                    LogUtils.error("PkAnswerActivityTAG", e);
                    showEmptyState(true);
                }
            }
        });
    }

    /**
     * 提交答案。
     */
    private void submitAnswer() {
        LogUtils.debug("PkAnswerActivityTAG", "questionId "+questionId);
        LogUtils.debug("PkAnswerActivityTAG", "answerData.getAnswer_id() "+answerData.getAnswer_id());
        LogUtils.debug("PkAnswerActivityTAG", "answerData.getIndex() "+answerData.getIndex());
        LogUtils.debug("PkAnswerActivityTAG", "answerData.getCost_time() "+answerData.getCost_time());

        // Every value is sent as a string; a missing answer goes as an empty answer_id and
        // cost_time is answerTime.
        PostRequest request = RetrofitHttpManager.post("https://api.example/ent/pk/submit_answer")
                .params("question_id", questionId)
                .params("answer_id", "" + answerData.getAnswer_id())
                .params("index", "" + answerData.getIndex())
                .params("cost_time", "" + answerData.getCost_time());

        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                LogUtils.printStackTrace(e);
                LogUtils.debug("PkAnswerActivityTAG", "onError match=e " + e);
                // A failed submit shows the retry screen, and retrying calls loadQuestion rather
                // than resending the answer.
                showEmptyState(true);
            }

            @Override
            public void onSuccess(String t) {
                onAnswerSubmitted(t);
            }

            public void onAnswerSubmitted(String data) {
                LogUtils.debug("PkAnswerActivityTAG", "GET_PK_END=" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        showEmptyState(false);
                        //is_end 1 是 结束，0未结束,继续调用下一题接口。
                        if (jsonObject.optJSONObject("data").optInt("is_end", 0) == 0) {
                            // Going to the background stops the flow here; onResume resends the
                            // cached answer, and that reply loads the next question.
                            if (paused) { //已经进入后台了，不做后续操作了。
                                return;
                            }
                            loadQuestion(questionId);
                        } else { //跳转PK结果。
                            stopPlayer();
                            // Music stops and lastLoadTime is zeroed so resuming sends nothing
                            // more.
                            lastLoadTime = 0; //已结束，返回时不再提交。
                            RewardData resultData = GsonUtils.getGson().fromJson(jsonObject.optString("data"), RewardData.class);
                            if (resultData.getWin() == 1) { //你赢
                                PkResultDialog.showWinDialog(PkAnswerActivity.this, resultData, pkData.getMatch_name(), pkData.getMatch_head())
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });

                            } else {
                                PkResultDialog.showLoseDialog(PkAnswerActivity.this, resultData, pkData.getMatch_name(), pkData.getMatch_head())
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                            }
                        }
                    } else { //失败了，再次请求下一个问题。
                        // A non-1 code on submit asks for a question again instead of showing the
                        // retry screen.
                        loadQuestion(questionId);
                    }

                } catch (Exception e) {
                    LogUtils.error("PkAnswerActivityTAG", e);
                    showEmptyState(true);
                }
            }
        });
    }

    /**
     * Hides the game and reward header and shows a retry layout whose click requests the question
     * again; false restores the game views.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            pkContent.setVisibility(View.INVISIBLE);
            rewardTitleView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQuestion(questionId); //点击重试。
                }
            });
        } else {
            pkContent.setVisibility(View.VISIBLE);
            rewardTitleView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user can leave only through the result dialog's dismissal.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        LogUtils.debug("PkAnswerActivityTAG", "onKeyDown keyCode= " + keyCode);
        if (KeyEvent.KEYCODE_HOME == keyCode) {
            Toast.makeText(getApplicationContext(), "HOME 键已被禁用...", Toast.LENGTH_SHORT).show();
            return true;
        }
        // Other keys return false without calling super.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug("PkAnswerActivityTAG", ">>>>>>>>>>>>>>> onStart= ");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug("PkAnswerActivityTAG", ">>>>>>>>>>>>>>> onResume= ");
        // onResume also runs at first start, but pkData is still null then, so nothing is sent.
        paused = false; //重新进入恢复。
        if (lastLoadTime > 0 && pkData != null)
            submitAnswer(); //提交进入后台时缓存的答案，再拉取下一题。
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug("PkAnswerActivityTAG", ">>>>>>>>>>>>>>> onStop= ");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug("PkAnswerActivityTAG", ">>>>>>>>>>>>>>> onPause= ");
        // Music is paused even before any question has loaded.
        pausePlayer();
        if (pkData == null) {
            return;
        }
        // Marks the background state, stops the countdown and caches the answer the same way
        // setAnswerResult does, but without scheduling a submit.
        paused = true;//进入后台，不再继续后续流程。
        countDownHandler.removeMessages(countDownMessage);
        //缓存数据。
        if (selectedIndex == -1) { //当没有选择答案的时候，就为空。
            answerData.setAnswer_id("");
        } else {
            answerData.setAnswer_id(pkData.getQuestion_info().getAnswer_list().get(selectedIndex).getAnswer_id());
        }
        answerData.setCost_time(answerTime);
        answerData.setIndex(pkData.getQuestion_info().getIndex());

    }

    /**
     * Pause is used between questions and on leaving; stopPlayer is used when the match ends.
     */
    private void pausePlayer() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    private void stopPlayer() {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    @Override
    public String getPageName() {
        return "p_pk_answer";
    }
}
