/*
 * Runs a timed music quiz match between the user and an opponent whose answer, timing and points
 * for each question come from the server. loadQuestionData fetches the match, builds one list of
 * answer rows per question into allSelections and starts question 0. For each question a track
 * plays while countDownHandler ticks the elapsed seconds from 0 to 10, once per second. The user's
 * click in the adapter listener and the opponent's scripted cost_time both lead to
 * setAnswerResult, which records an AnswerData, advances questionIndex and, 800 ms later, calls
 * either refreshUI for the next question or submitMatch. submitMatch posts the recorded answers
 * and shows a win or lose dialog whose dismissal finishes the activity, while onPause and onResume
 * stop the countdown and, on return, skip ahead by the time spent away.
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
import com.belvalix.answer.home.pk.entity.PkData;
import com.belvalix.answer.home.pk.entity.RewardData;
import com.belvalix.answer.home.pk.entity.SelectionsData;

import ddcg.UserManager;
import ddcg.PkResultDialog;
import ddcg.DensityUtils;
import ddcg.RichTextBuilder;
import ddcg.MusicPlayer;
import ddcg.ImageLoader;
import ddcg.LogUtils;
import ddcg.NetworkUtils;
import ddcg.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PkAnswerActivity1 extends AppBoxBaseActivity {

    private LinearLayout netEmptyLayout;
    /**
     * Null until the first successful question load. The retry tap on the empty view checks this
     * to choose between reloading the questions and resubmitting the match.
     */
    private PkData pkData;
    /**
     * Read from the intent extra "question_id". It is sent with the question request and also
     * turned into match_id by submitMatch.
     */
    private String questionId;
    private View rewardTitleView;
    private View pkContentView;
    private ImageView pkTitleImage;
    private ImageView leftAvatar;
    private ImageView rightAvatar;
    private TextView rewardTitleText;
    private ImageView recordImage;
    private RelativeLayout recordImageView;
    private TextView questionNameText;

    /**
     * The first animation brings in the question label. refreshUI starts the second one when the
     * first ends, to show the track title, and swaps the first one's listener for each question.
     */
    private ScaleAnimation titleScaleAnim;
    private ScaleAnimation titleScaleAnim2;
    private RecyclerView selectionsList;
    private List<SelectionsData> currentSelections = new ArrayList<>();
    /**
     * Holds one row list per question, in question_list order. currentSelections is a scratch list
     * that the building loop in parseQuestion replaces for each question.
     */
    private List<List<SelectionsData>> allSelections = new ArrayList<>();
    private SelectionsAdapter selectionsAdapter;
    private VerticalProgress leftProgressBar;
    private LinearLayout leftNumsLayout;
    private LinearLayout rightNumsLayout;
    private VerticalProgress rightProgressBar;
    private RelativeLayout contentBg;
    private TextView progressNumText;
    private ImageView countDownImage;
    /**
     * Shared by the second and third digit images in setNums, so each digit after the first is
     * pulled 5 pixels toward the one before it.
     */
    private LinearLayout.LayoutParams numberLayoutParams;

    private MusicPlayer musicPlayer;

    /**
     * Indexed by digit value 0 to 9 when setNums draws a score.
     */
    private int[] blackDigitRes = {
            R.drawable.zero_black, R.drawable.one_black, R.drawable.two_black, R.drawable.three_black,
            R.drawable.four_black,
            R.drawable.five_black,
            R.drawable.six_black,
            R.drawable.seven_black, R.drawable.eight_black,
            R.drawable.nine_black
    };
    /**
     * Stored in descending order so that the elapsed second can be used directly as the index and
     * the image shows the seconds left: elapsed 0 shows ten, elapsed 3 shows seven, elapsed 9
     * shows one.
     */
    private int[] yellowDigitRes = {R.drawable.ten_yellow, R.drawable.nine_yellow, R.drawable.eight_yellow, R.drawable.seven_yellow,
            R.drawable.six_yellow, R.drawable.five_yellow, R.drawable.four_yellow, R.drawable.three_yellow, R.drawable.two_yellow,
            R.drawable.one_yellow};
    /**
     * The what of countDownHandler's tick messages.
     */
    private int countDownMessageWhat = 1;
    /**
     * The elapsed second at which the opponent answers the current question, taken from
     * match_action cost_time. It is set at the first load and again in refreshUI.
     */
    private int questionCostTime = 5;
    /**
     * Elapsed seconds of the current question, from 0 to 10, written by each handler tick. At 10
     * the question is over and clicks are ignored.
     */
    private int currentTime = 0;
    /**
     * The second at which the user clicked. It stays 10 when there was no click, and it is sent as
     * cost_time in the answer record.
     */
    private int clickTime = 10;
    /**
     * Indexes both allSelections and question_list. It equals their size once the last question
     * has ended.
     */
    private int questionIndex = 0;
    /**
     * The highest possible score, computed in parseQuestion and used as the maximum of both
     * progress bars.
     */
    private int maxScore = 0;
    private int userScore = 0;
    private int robotScore = 0;
    /**
     * -1 means the user has not answered the current question. The handler's opponent branches
     * test this.
     */
    private int selectedPosition = -1;
    /**
     * Gets one entry per ended question, in order. submitMatch sends these entries as action_data.
     */
    private List<AnswerData> answerRecords = new ArrayList<>();
    /**
     * Stays 0 until the questions have loaded. onResume does nothing while it is 0.
     */
    private long questionLoadTime = 0;
    private long resumeTime = 0;
    private long pauseTime = 0;
    /**
     * Set once the submit response arrives. After that, onResume stops the countdown instead of
     * resuming it.
     */
    private long matchEndTime = 0;
    /**
     * The estimated match time left when the screen was paused. onResume subtracts the time spent
     * away from it.
     */
    private long remainingTimeMillis = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionId = getIntent().getStringExtra("question_id");
        musicPlayer = MusicPlayer.getInstance();

        setContentView(R.layout.activity_pk_answer);

        netEmptyLayout = findViewById(R.id.layout_net_empty);
        pkContentView = findViewById(R.id.pk_content);
        rewardTitleView = findViewById(R.id.reward_title);
        pkTitleImage = findViewById(R.id.pk_title);
        leftAvatar = findViewById(R.id.left_avatar);
        rightAvatar = findViewById(R.id.right_avatar);
        rewardTitleText = findViewById(R.id.reward_title_tv);
        recordImage = findViewById(R.id.record_img);
        recordImageView = findViewById(R.id.record_img_view);
        questionNameText = findViewById(R.id.question_name);
        // The cast requires text_scale_anim to load as a scale animation. Any other animation type
        // throws ClassCastException here.
        titleScaleAnim = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.text_scale_anim);
        questionNameText.startAnimation(titleScaleAnim);
        titleScaleAnim2 = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.text_scale_anim2);
        countDownImage = findViewById(R.id.count_down_num);
        progressNumText = findViewById(R.id.progress_num);
        contentBg = findViewById(R.id.content_bg);
        // The background's children animate in from the bottom in reverse order. A delay of 1
        // makes each child start one animation duration after the previous one.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.content_animation_from_bottom);
        controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
        controller.setDelay(1);
        contentBg.setLayoutAnimation(controller);
        // When the entry animation ends, the record image starts spinning around its centre, one
        // turn every 4 s, repeating without end.
        controller.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentBg.clearAnimation();
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(4000);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                recordImage.startAnimation(rotateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        selectionsList = findViewById(R.id.selections);
        leftProgressBar = findViewById(R.id.left_bar_cg);
        leftNumsLayout = findViewById(R.id.left_nums);
        rightNumsLayout = findViewById(R.id.right_nums);
        rightProgressBar = findViewById(R.id.right_bar_cg);
        numberLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        numberLayoutParams.leftMargin = -5;
        selectionsAdapter = new SelectionsAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        selectionsList.setLayoutManager(linearLayoutManager);
        selectionsList.setAdapter(selectionsAdapter);
        // Starts the request for the match. The answer rows and the countdown only appear once its
        // response has been parsed.
        loadQuestionData();

        selectionsAdapter.setOnSelectionClickListener(new SelectionsAdapter.OnSelectionClickListener() {

            @Override
            public void onSelectionClick(int position) {
                LogUtils.debug("onAnswerItemClick", ">>position " + position + " currentTime " + currentTime + " getRightPosition " + selectionsAdapter.getRightPosition());
                // Elapsed second 10 means the question has already ended, so the click is ignored.
                if (currentTime == 10) {
                    return;
                }
                // Stores the click second for the answer record and for comparison with the
                // opponent's cost_time.
                clickTime = currentTime;
                selectedPosition = position;
                // Points are (10 - elapsed seconds) * second_score, times last_doubled on the last
                // question. With second_score 2 and a click at second 3, that is 14, or 28 on the
                // last question when last_doubled is 2.
                if (position == selectionsAdapter.getRightPosition()) {
                    if (questionIndex == allSelections.size() - 1) {
                        userScore = userScore + (10 - currentTime) * pkData.getSecond_score() * pkData.getLast_doubled();
                        LogUtils.debug("onAnswerItemClick", questionIndex + ">>userNum " + userScore + " clickTime " + clickTime);
                    } else {
                        userScore = userScore + (10 - currentTime) * pkData.getSecond_score();
                        LogUtils.debug("onAnswerItemClick", questionIndex + ">>userNum " + userScore + " clickTime " + clickTime);
                    }
                    setUserScore(userScore);
                }
                // The opponent already answered at or before this second, so the user's click ends
                // the question at once. With cost_time 4, a click at second 6 ends it here, while
                // a click at second 2 takes the next branch.
                if (clickTime >= questionCostTime) {
                    LogUtils.debug("setCountDown4", ">>>>机器人已优先作答，用户点击评分并结束");
                    selectionsAdapter.setSelectedPosition(selectedPosition);
                    selectionsAdapter.showResult();
                    LogUtils.debug("setCountDown2", "1>>>>>>>>end");
                    setAnswerResult();
                }
                // The user answered first, so only the choice is marked. The handler ends the
                // question when the tick reaches questionCostTime.
                if (clickTime < questionCostTime) {
                    LogUtils.debug("setCountDown5", ">>>>用户优先作答，用户点击评分");
                    selectionsAdapter.setSelectedPosition(selectedPosition);
                }
            }
        });
    }

    /**
     * Closes the current question: it stops the music and pending ticks, records the answer and
     * moves questionIndex on by one. Each call adds one record, and the 800 ms pause lets the
     * result stay visible before the next question or the submit.
     */
    public void setAnswerResult() {
        LogUtils.debug("setCountDown2", ">>>>end");
        pausePlayer();
        countDownHandler.removeMessages(countDownMessageWhat);
        AnswerData answerData = new AnswerData();
        // An unanswered question is recorded with an empty answer_id.
        if (selectedPosition == -1) {
            answerData.setAnswer_id("");
        } else {
            answerData.setAnswer_id(allSelections.get(questionIndex).get(selectedPosition).getAnswer_id());
        }
        // This is 10 when the user never clicked, because refreshUI resets clickTime to 10.
        answerData.setCost_time(clickTime);
        LogUtils.debug("onAnswerItemClick", questionIndex + ">>clickTime " + clickTime);
        answerData.setIndex(questionIndex);
        answerRecords.add(answerData);
        // No row of the ended question can be picked while the next one is on its way.
        selectionsAdapter.setSelectedPosition(selectedPosition);
        // The elapsed time is reset here, before the next question's countdown starts in
        // refreshUI.
        currentTime = 0;
        questionIndex++;
        // The Handler is created on the UI thread, so the runnable also runs there and may touch
        // views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("PkAnswerActivityTAG", ">>questionNum " + questionIndex + " selectionsDataList " + allSelections.size());
                // After the last question, questionIndex equals the list size, so the match is
                // submitted instead of another question being shown.
                if (questionIndex < allSelections.size()) {
                    refreshUI(0);
                } else {
                    LogUtils.debug("PkAnswerActivityTAG", ">>dialog userNum " + userScore + " rebotNum " + robotScore);
                    stopPlayer();
                    submitMatch();
                }
            }
        }, 800);

    }

    /**
     * The score is shown twice: as digit images beside the left bar and as that bar's progress.
     */
    private void setUserScore(int num) {
        setNums(num, leftNumsLayout);
        leftProgressBar.setProgress(num);
    }

    private void setRobotScore(int num) {
        setNums(num, rightNumsLayout);
        rightProgressBar.setProgress(num);
    }

    /**
     * Resets the state of each question, loads the rows for questionIndex and arms the title
     * animation, whose end plays the track and starts the countdown. The time spent animating is
     * therefore not counted against the user. Callers pass 0 as the starting elapsed second.
     */
    public void refreshUI(final int currentTime) {
        this.currentTime = currentTime;
        this.clickTime = 10;
        questionCostTime = 0;
        selectedPosition = -1;
        // Clears the countdown digit until setCountDown shows ten again.
        countDownImage.setBackgroundResource(0);
        progressNumText.setText((questionIndex + 1) + "/" + allSelections.size());
        questionCostTime = pkData.getQuestion_list().get(questionIndex).getMatch_action().getCost_time();
        // The listener set just below still receives this animation's callbacks, because the
        // animation only begins when the next frame is drawn.
        questionNameText.startAnimation(titleScaleAnim);
        selectionsAdapter.clearAnswers();
        selectionsAdapter.setData(allSelections.get(questionIndex));
        // This replaces the listener installed in parseQuestion, so from the second question on
        // the title end also plays music and starts the countdown.
        titleScaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // On the last question a toast is shown, matching the last_doubled multiplier in
                // the scoring.
                if (questionIndex == allSelections.size() - 1) {
                    Toast.makeText(PkAnswerActivity1.this, "最后一首歌曲，分值2倍", Toast.LENGTH_LONG).show();
                }
                questionNameText.setText("第" + (questionIndex + 1) + "首");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils.debug("PkAnswerActivityTAG", ">>questionNum " + questionIndex + " title " + pkData.getQuestion_list().get(questionIndex).getTitle());
                questionNameText.clearAnimation();
                questionNameText.startAnimation(titleScaleAnim2);
                questionNameText.setText(pkData.getQuestion_list().get(questionIndex).getTitle());
                musicPlayer.setUrl(pkData.getQuestion_list().get(questionIndex).getPlay_url());
                musicPlayer.play();
                setCountDown();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The record image stops spinning, slides with right_anim and starts spinning again when
        // the slide ends.
        recordImage.clearAnimation();
        Animation rightAnimation = AnimationUtils.loadAnimation(this, R.anim.right_anim);
        recordImageView.startAnimation(rightAnimation);
        // The listener is attached after startAnimation in the same call, before the first frame,
        // so onAnimationEnd still fires.
        rightAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recordImage.clearAnimation();
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(4000);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                recordImage.startAnimation(rotateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The rows come in from the right, in reverse order, the next time the list lays out its
        // children.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_right);
        controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
        selectionsList.setLayoutAnimation(controller);
    }

    /**
     * The first elapsed value that setCountDown sends. setCountDown resets it to 0 each time.
     */
    int countDownValue =0;

    /**
     * Each tick message carries the elapsed second in obj. A tick below 10 schedules the next one
     * a second later, shows the matching yellow digit and runs the opponent's move at
     * questionCostTime, while tick 10 ends the question. From tick 0 to tick 10 a question
     * therefore lasts about 10 s unless it is ended earlier.
     */
    Handler countDownHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == countDownMessageWhat) {
                currentTime = (int) msg.obj;
                LogUtils.debug("setCountDown", ">>currentTime》》》 " + currentTime + " clickTime " + clickTime);
                if (countDownImage != null) {
                    LogUtils.debug("setCountDown1", ">>valueTime " + currentTime + " clickTime " + clickTime);

                    // The next tick is queued before the checks below, so setAnswerResult, which
                    // removes pending ticks, also cancels this one when it ends the question.
                    if (currentTime < 10) {
                        Message message = Message.obtain();
                        message.what = countDownMessageWhat;
                        message.obj = currentTime + 1;
                        sendMessageDelayed(message, 1000);
                        countDownImage.setBackgroundResource(yellowDigitRes[currentTime]);
                        // The user has not clicked and the opponent's second has come: the
                        // opponent scores its match_action points, but the question stays open
                        // until the user clicks or time runs out.
                        if (selectedPosition == -1 && currentTime == questionCostTime) {
                            LogUtils.debug("setCountDown2", ">>>>机器人优先作答");
                            robotScore = robotScore + pkData.getQuestion_list().get(questionIndex).getMatch_action().getScore();
                            setRobotScore(robotScore);
                        }

                        // The user clicked before the opponent's second. When that second comes,
                        // the opponent scores and the question ends; for example, with cost_time 5
                        // and a click at second 2, it ends at tick 5.
                        if (selectedPosition != -1 && clickTime < questionCostTime && currentTime == questionCostTime) {
                            LogUtils.debug("setCountDown1", ">>>>用户已优先作答，机器人开始作答");
                            robotScore = robotScore + pkData.getQuestion_list().get(questionIndex).getMatch_action().getScore();
                            setRobotScore(robotScore);
                            selectionsAdapter.showResult();
                            setAnswerResult();
                        }
                    } else {
                        LogUtils.debug("setCountDown2", "4>>>>>>>>end");
                        setAnswerResult();
                        countDownImage.setBackgroundResource(0);
                    }
                }
            }
        }
    };

    /**
     * Rebuilds the layout with one black digit image per decimal digit of num. For 147 the images
     * are 147 / 100 = 1, 147 / 10 % 10 = 4 and 147 % 10 = 7, and a value under 10, such as 0 at
     * start, gives a single image.
     */
    public void setNums(int num, LinearLayout layout) {
        LogUtils.debug("PkAnswerActivityTAG", ">>setNums num " + num);
        layout.removeAllViews();
        if (num < 10) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(blackDigitRes[num]);
            layout.addView(imageView);
        } else if (num < 100) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(blackDigitRes[num / 10]);
            ImageView imageView2 = new ImageView(this);
            imageView2.setBackgroundResource(blackDigitRes[num % 10]);
            layout.addView(imageView);
            layout.addView(imageView2, numberLayoutParams);
        } else {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(blackDigitRes[num / 100]);
            ImageView imageView2 = new ImageView(this);
            imageView2.setBackgroundResource(blackDigitRes[num / 10 % 10]);
            ImageView imageView3 = new ImageView(this);
            imageView3.setBackgroundResource(blackDigitRes[num % 10]);
            layout.addView(imageView);
            layout.addView(imageView2, numberLayoutParams);
            layout.addView(imageView3, numberLayoutParams);
        }
    }

    /**
     * Starts a fresh tick chain from elapsed 0 and shows ten at once, so the first tick is sent
     * without delay.
     */
    public void setCountDown() {

        // Pending ticks are removed first so that two tick chains never run side by side and
        // advance the time twice per second.
        countDownHandler.removeMessages(countDownMessageWhat);
        countDownImage.setBackgroundResource(yellowDigitRes[0]);
        countDownValue = 0;
        Message message = countDownHandler.obtainMessage();
        message.what = countDownMessageWhat;
        message.obj = countDownValue;
        countDownHandler.sendMessage(message);
    }

    /**
     * Without a network connection, the empty view is shown; tapping it calls this again until
     * the questions have loaded.
     */
    private void loadQuestionData() {
        // Without a connection no request is made, and the empty view's tap calls this again.
        if (!NetworkUtils.isConnected(this)) {
            showEmptyState(true);
            return;
        }
        PostRequest postRequest = RetrofitHttpManager.post("https://api.example/ent/pk/question");
        postRequest.params("question_id", questionId);
        postRequest.execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                parseQuestion(t);
            }

            @Override
            public void onError(ApiException e) {
                LogUtils.printError(e);
                LogUtils.debug("PkAnswerActivityTAG", "onError question=e " + e);
                showEmptyState(true);
            }

            // Only a response with code 1 is used. Any other code, or any exception while parsing
            // or setting up, shows the empty view, which lets a tap retry the load because pkData
            // is still unset or unused.
            void parseQuestion(String t) {
                LogUtils.debug("PkAnswerActivityTAG", "question=" + t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        // A nonzero value enables the pause and resume timing in onResume.
                        questionLoadTime = System.currentTimeMillis();
                        showEmptyState(false);
                        pkData = GsonUtils.getGson().fromJson(jsonObject.optString("data"), PkData.class);
                        ImageLoader.load(pkTitleImage, pkData.getPk_title());

                        progressNumText.setText((questionIndex + 1) + "/" + pkData.getQuestion_list().size());

                        // The reward string fills the amount into the reward_title format. The
                        // amount then gets a larger, orange span, and the plain formatted text is
                        // used if building the rich text throws.
                        String goldStr = getResources().getString(R.string.reward_title);
                        String rewardStr = String.format(goldStr, pkData.getReward() + "元");
                        try {
                            List<RichTextBuilder.TextSpan> textSpans = new ArrayList<>();
                            textSpans.add(new RichTextBuilder.TextSpan(pkData.getReward() + "元", DensityUtils.dp2px(PkAnswerActivity1.this, 24), Color.parseColor("#FA6400"), true));
                            rewardTitleText.setText(RichTextBuilder.build(PkAnswerActivity1.this, rewardStr, textSpans));
                        } catch (Exception e) {
                            rewardTitleText.setText(rewardStr);

                        }
                        LogUtils.debug("PkAnswerActivityTAG", " countNum pkData.getQuestion_list().size() - 1) " + (pkData.getQuestion_list().size() - 1));
                        LogUtils.debug("PkAnswerActivityTAG", " countNum pkData.getLast_doubled() * pkData.getSecond_score() " + (pkData.getLast_doubled() * pkData.getSecond_score()));
                        // This is the score for answering every question right at second 0. With 5
                        // questions, second_score 2 and last_doubled 2, it is 4 * 2 * 10 + 2 * 2 *
                        // 10 = 120.
                        maxScore = (pkData.getQuestion_list().size() - 1) * pkData.getSecond_score() * 10 + pkData.getLast_doubled() * pkData.getSecond_score() * 10;
                        leftProgressBar.setMax(maxScore);
                        rightProgressBar.setMax(maxScore);


                        LogUtils.debug("PkAnswerActivityTAG", " countNum " + maxScore);
                        // Each answer becomes a SelectionsData row that carries both avatars.
                        // rebotRight is set on every row of a question whose match_action color is
                        // "green", rebotPosition only on the row whose answer_id equals
                        // his_selected_id, and rightPosition only on the row whose own color is
                        // "green".
                        for (int i = 0; i < pkData.getQuestion_list().size(); i++) {
                            currentSelections = new ArrayList<>();
                            for (int j = 0; j < pkData.getQuestion_list().get(i).getAnswer_list().size(); j++) {
                                SelectionsData selectionsData = new SelectionsData();
                                selectionsData.setAnswer_name(pkData.getQuestion_list().get(i).getAnswer_list().get(j).getAnswer_name());
                                selectionsData.setAnswer_id(pkData.getQuestion_list().get(i).getAnswer_list().get(j).getAnswer_id());
                                selectionsData.setColor(pkData.getQuestion_list().get(i).getAnswer_list().get(j).getColor());
                                selectionsData.setShowClickStatus(false);
                                selectionsData.setClickable(true);
                                selectionsData.setShowRebotClickStatus(false);
                                selectionsData.setShowUserClickStatus(false);
                                selectionsData.setUserIcon(UserManager.getInstance().getAvatar());
                                selectionsData.setRebotIcon(pkData.getMatch_head());
                                selectionsData.setShowUserClickStatus(false);
                                if (StringUtils.isNotEmpty(pkData.getQuestion_list().get(i).getMatch_action().getColor()) && pkData.getQuestion_list().get(i).getMatch_action().getColor().equals("green")) {
                                    selectionsData.setRebotRight(true);
                                } else {
                                    selectionsData.setRebotRight(false);
                                }
                                if (pkData.getQuestion_list().get(i).getMatch_action().getHis_selected_id().equals(pkData.getQuestion_list().get(i).getAnswer_list().get(j).getAnswer_id())) {
                                    selectionsData.setRebotPosition(j);
                                }
                                if (StringUtils.isNotEmpty(pkData.getQuestion_list().get(i).getAnswer_list().get(j).getColor()) && pkData.getQuestion_list().get(i).getAnswer_list().get(j).getColor().equals("green")) {
                                    LogUtils.debug("PkAnswerActivityTAG", ">>>j>>>" + j + " >>>i " + i);
                                    LogUtils.debug("PkAnswerActivityTAG", ">>>j>>> pkData.getQuestion_list().get(i).getAnswer_list().get(j)getAnswer_id " + pkData.getQuestion_list().get(i).getAnswer_list().get(j).getAnswer_id());
                                    selectionsData.setRightPosition(j);
                                }
                                currentSelections.add(selectionsData);
                            }
                            allSelections.add(currentSelections);
                        }
                        LogUtils.debug("PkAnswerActivityTAG", ">>selectionsDataList " + allSelections.size());
                        // For the first question, the title animation's listener only shows the
                        // label, the title and the rows. The music and the countdown start right
                        // away below, instead of when the animation ends as in refreshUI.
                        titleScaleAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                questionNameText.setText("第" + (questionIndex + 1) + "首");
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                questionNameText.setText(pkData.getQuestion_list().get(questionIndex).getTitle());
                                selectionsAdapter.setData(allSelections.get(questionIndex));
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        questionNameText.startAnimation(titleScaleAnim);

                        // Both scores start at 0, so each side shows a single zero digit and an
                        // empty bar.
                        setUserScore(0);
                        setRobotScore(0);
                        ImageLoader.loadWithPlaceholder(rightAvatar, pkData.getMatch_head(), R.drawable.avatar_default);
                        ImageLoader.loadWithPlaceholder(leftAvatar, UserManager.getInstance().getAvatar(), R.drawable.avatar_default);
                        // For the first question the countdown starts here, while the title
                        // animation is still playing.
                        questionCostTime = pkData.getQuestion_list().get(questionIndex).getMatch_action().getCost_time();
                        setCountDown();

                        if (musicPlayer != null) {
                            musicPlayer.setUrl(pkData.getQuestion_list().get(questionIndex).getPlay_url());
                            musicPlayer.play();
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
     * Releases the player and sends match_id together with action_data, a JSON array of answer_id,
     * index and cost_time for each record in order. A successful response opens a dialog whose
     * dismissal finishes the activity, and a failed one shows the empty view, whose tap calls this
     * again.
     */
    private void submitMatch() {
        releasePlayer();
        StringBuilder matchBuilder = new StringBuilder();
        matchBuilder.append("0x");
        // match_id is "0x" followed by one encodeDigit character for each character of questionId.
        for (int x = 0; x < questionId.toCharArray().length; x++) {
            matchBuilder.append(encodeDigit(questionId.toCharArray()[x]));
        }
        String matchId = matchBuilder.toString();
        LogUtils.debug("PkAnswerActivityTAG", "matchQuestionId match_id " + matchId);
        JSONArray jsonArray = new JSONArray();
        try {
            // put(i, object) keeps the array in the same order as answerRecords.
            for (int i = 0; i < answerRecords.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("answer_id", answerRecords.get(i).getAnswer_id());
                object.put("index", answerRecords.get(i).getIndex());
                object.put("cost_time", answerRecords.get(i).getCost_time());
                jsonArray.put(i, object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.debug("PkAnswerActivityTAG", "match= jsonArray.toString() " + jsonArray.toString());
        PostRequest postRequest = RetrofitHttpManager.post("https://api.example/ent/pk/end");
        postRequest.params("match_id", matchId);
        postRequest.params("action_data", jsonArray.toString());
        postRequest.execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                parseMatch(t);
            }

            @Override
            public void onError(ApiException e) {
                LogUtils.printError(e);
                LogUtils.debug("PkAnswerActivityTAG", "onError match=e " + e);
                // A failed submit shows the empty view, whose tap retries this submit.
                showEmptyState(true);
            }

            void parseMatch(String t) {
                // Setting this makes a later onResume leave the ended match as it is instead of
                // resuming the countdown.
                matchEndTime = System.currentTimeMillis();
                LogUtils.debug("PkAnswerActivityTAG", "match=" + t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        showEmptyState(false);
                        RewardData rewardData = GsonUtils.getGson().fromJson(jsonObject.optString("data"), RewardData.class);
                        // win equal to 1 opens the win dialog, and any other value opens the lose
                        // dialog.
                        if (rewardData.getWin() == 1) {
                            PkResultDialog.showWinDialog(PkAnswerActivity1.this, rewardData, pkData.getMatch_name(), pkData.getMatch_head())
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        } else {
                            PkResultDialog.showLoseDialog(PkAnswerActivity1.this, rewardData, pkData.getMatch_name(), pkData.getMatch_head())
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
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
     * INVISIBLE hides the content but keeps its space in the layout. GONE on the empty view
     * removes it from the layout altogether.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            pkContentView.setVisibility(View.INVISIBLE);
            rewardTitleView.setVisibility(View.INVISIBLE);
            netEmptyLayout.setVisibility(View.VISIBLE);
            netEmptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pkData is still null only if the questions never loaded, so the tap retries
                    // the load; otherwise the match was played and the tap resubmits it.
                    if (pkData == null) {
                        loadQuestionData();
                    } else {
                        submitMatch();
                    }
                }
            });
        } else {
            pkContentView.setVisibility(View.VISIBLE);
            rewardTitleView.setVisibility(View.VISIBLE);
            netEmptyLayout.setVisibility(View.GONE);
        }
    }

    // Maps one digit of the question id to its character in the match id
    private String encodeDigit(Character character) {
        // Each digit character is compared through its string form. Any character that is not 0 to
        // 9 falls through to "1", the same result as the digit 1.
        if (character.toString().equals("1")) {
            return "1";
        } else if (character.toString().equals("2")) {
            return "B";
        } else if (character.toString().equals("3")) {
            return "E";
        } else if (character.toString().equals("4")) {
            return "D";
        } else if (character.toString().equals("5")) {
            return "0";
        } else if (character.toString().equals("6")) {
            return "5";
        } else if (character.toString().equals("7")) {
            return "7";
        } else if (character.toString().equals("8")) {
            return "F";
        } else if (character.toString().equals("9")) {
            return "C";
        } else if (character.toString().equals("0")) {
            return "A";
        }
        return "1";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        LogUtils.debug("PkAnswerActivityTAG", "onKeyDown keyCode= " + keyCode);
        if (KeyEvent.KEYCODE_HOME == keyCode) {
            Toast.makeText(getApplicationContext(), "HOME 键已被禁用...", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the questions have loaded, a resume changes nothing.
        if (questionLoadTime > 0) {
            resumeTime = System.currentTimeMillis();
            if (matchEndTime > 0) {
                //用户已经作答结束，数据已提交，无需继续倒时
                countDownHandler.removeMessages(countDownMessageWhat);
                stopPlayer();
                currentTime = 10;
            } else {
                //用户还在作答中
                long intervalsTime = resumeTime - pauseTime;
                //计算 剩余时间
                if (remainingTimeMillis == 0) {
                    LogUtils.debug("PkAnswerActivityTAG", ">>restartTime selectionsDataList.size() " + allSelections.size());
                    // This is only used when onPause did not fill the value. It uses the same
                    // formula as onPause: 10 s for each question after the current one, plus 6400
                    // ms.
                    remainingTimeMillis = (allSelections.size() - questionIndex - 1) * 10 * 1000 + 6400;
                }
                // restartTime is the number of whole seconds left in the match after taking away
                // the time spent away from the screen.
                int restartTime = (int) ((remainingTimeMillis - intervalsTime) / 1000);//重新计算出来的剩余时间
                LogUtils.debug("PkAnswerActivityTAG", ">>restartTime " + restartTime + " remainTime " + remainingTimeMillis + " homeTime " + intervalsTime);

                // Example: 56400 ms remaining and 20 s away gives restartTime 36. That is more
                // than 0, so the match continues.
                if (restartTime > 0) {
                    // Example: at elapsed 3, after 4 s away, the question continues from second 7,
                    // and the next tick, carrying 8, follows a second later.
                    long intervalsSecond = intervalsTime / 1000;//离开界面的秒数

                    if (currentTime + intervalsSecond < 10) {//当前问题没有计时结束
                        currentTime = (int) (currentTime + intervalsSecond);
                        // The countdown stopped in onPause goes on from there.
                        countDownHandler.removeMessages(countDownMessageWhat);
                        countDownHandler.sendMessageDelayed(countDownHandler.obtainMessage(countDownMessageWhat, currentTime + 1), 1000);
                        startPlayer();
                    } else {//当前问题已经结束
                        countDownHandler.removeMessages(countDownMessageWhat);
                        // Resumes at the first index i from questionIndex whose remaining time,
                        // counted as in onPause, is below restartTime, and submits when none is.
                        // With 8 questions, questionIndex 2 and restartTime 37: 56, 46, then
                        // 36 < 37, so question 4 starts from elapsed 0.
                        for (int i = questionIndex; i < allSelections.size(); i++) {
                            // A question is picked when its remaining estimate, taken in whole
                            // seconds, is below restartTime.
                            if (((allSelections.size() - i - 1) * 10 * 1000 + 6400) / 1000 < restartTime) {
                                startPlayer();
                                questionIndex = i;
                                refreshUI(0);
                                break;
                            } else if (i == allSelections.size() - 1) {
                                //一场测试结束，直接提交数据
                                countDownHandler.removeMessages(countDownMessageWhat);
                                stopPlayer();
                                currentTime = 10;
                                LogUtils.debug("PkAnswerActivityTAG", ">>loadRewardData 2 ");
                                submitMatch();
                                break;
                            }
                        }
                    }
                } else {
                    //一场测试结束，直接提交数据
                    countDownHandler.removeMessages(countDownMessageWhat);
                    stopPlayer();
                    currentTime = 10;
                    LogUtils.debug("PkAnswerActivityTAG", ">>loadRewardData 3 ");
                    submitMatch();
                }
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug("PkAnswerActivityTAG", ">>>>>>>>>>>>>>> onStart= ");

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug("PkAnswerActivityTAG", ">>>>>>>>>>>>>>> onPause= ");
        // Music and the countdown pause and the pause time is kept, so onResume can measure how
        // long the screen was away.
        pausePlayer();
        countDownHandler.removeMessages(countDownMessageWhat);
        pauseTime = System.currentTimeMillis();
        // The estimate is kept only once questions exist. Example: with 8 questions and
        // questionIndex 2, it is 5 * 10000 + 6400 = 56400 ms.
        if (allSelections.size() > 0) {
            LogUtils.debug("PkAnswerActivityTAG", ">>>>>>>>>>>>>>>onPause selectionsDataList.size()  = " + allSelections.size() + " questionNum " + questionIndex);
            remainingTimeMillis = (allSelections.size() - questionIndex - 1) * 10 * 1000 + 6400;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug("PkAnswerActivityTAG", ">>>>>>>>>>>>>>> onStop= ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownHandler.removeMessages(countDownMessageWhat);
        releasePlayer();
    }

    /**
     * Each player wrapper checks for null before calling the shared MusicPlayer.
     */
    private void stopPlayer() {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    private void startPlayer() {
        if (musicPlayer != null) {
            musicPlayer.play();
        }
    }

    private void pausePlayer() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    /**
     * Called both when the match is submitted and in onDestroy, so it can run twice for one match.
     */
    private void releasePlayer() {
        if (musicPlayer != null) {
            musicPlayer.release();
        }
    }

    /**
     * Returns a fixed name for this screen to the base activity.
     */
    @Override
    public String getPageName() {
        return "p_pk_answer";
    }
}
