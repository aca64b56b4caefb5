/*
 * Fetches withdraw denominations, reward entries and notices from a server, shows them in a
 * three-column grid and a vertical list, and sends a withdraw tap through login, rejection,
 * balance and status checks before it opens one of two withdraw paths. Reloads start from a
 * visibility change, an account-state callback, a tap on the offline placeholder, or a refresh
 * event with code 0, and every reload goes through loadWithdrawData, which does nothing while the
 * page is hidden. Guide overlays are built on the UI queue of the view they highlight. Most are
 * kept in currentGuide, while the guide shown after a lottery has its own withdrawGuide field.
 * Going on from the reward guide opens a lottery dialog, and closing that dialog brings up the
 * withdraw guide.
 */
package app.answer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hubert.guide.model.HighLight;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.message.MessageEvent;
import com.liquid.box.message.PersonRefreshMessageEvent;
import com.belvalix.answer.home.me.entity.RewardInfoEntity;
import com.belvalix.answer.home.me.entity.WithdrawItemData;
import com.belvalix.answer.home.me.setting.PersonalSettingsActivity;
import com.belvalix.answer.home.me.setting.SongListActivity;
import com.belvalix.answer.home.me.withdraw.CashingRecordActivity;
import com.belvalix.answer.home.me.withdraw.WxWithdrawActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import ddcg.AccountManager;
import ddcg.DialogHelper;

/**
 * Personal page: shows the balance, a grid of withdraw denominations and a reward list, and hosts
 * the guide overlays. It listens to account changes through AccountManager and to refresh events
 * through EventBus. Both registrations are undone in onDestroyView.
 */
public class PersonalFragment extends BaseFragment implements AccountManager.AccountStateListener {
    private static String LOG_TAG = "PersonalFragment";
    private View rootView;
    private ImageView withdrawGuideIcon;
    private RecyclerView gridCashing;
    private RecyclerView rewardRecycler;
    private RewardListAdapter rewardAdapter;
    /**
     * Created together with the withdraw adapter on the first successful load, so it is null
     * before then.
     */
    private GridLayoutManager gridManager;
    private LinearLayout emptyLayout;
    private NestedScrollView contentLayout;
    private TextView kefuText;
    private TextView cashingInfoText;
    private TextView noticeText;
    private TextView moneyText;
    private TextView cashText;
    private ImageButton songListButton;
    /**
     * Kept apart from currentGuide so that its own close handlers dismiss this overlay and not
     * whichever guide currentGuide points to at that moment.
     */
    private GuideDialog withdrawGuide;
    /**
     * Holds the last guide built by the grid, first-withdraw or reward overlays; their close and
     * tap handlers dismiss whatever this holds when they run.
     */
    private GuideDialog currentGuide;
    /**
     * Pulse on the guide icon. It is replaced on each start and cancelled when the icon is hidden,
     * so at most one set runs.
     */
    private AnimatorSet animatorSet;
    /**
     * Position of the chosen denomination in data. Grid taps set it and the withdraw button reads
     * it; it survives reloads unless the new list is shorter.
     */
    private int selectedIdx = 0;
    /**
     * A refresh event with code 2 sets this. While it is true, each reward-list update shows the
     * reward guide on the first entry. It is cleared only when the user goes on from that guide to
     * the lottery dialog.
     */
    private boolean pendingRewardGuide;

    /**
     * Denominations from the last successful load. The list is cleared and refilled in place and
     * never reassigned, because this same object was handed to the withdraw adapter.
     */
    private ArrayList<WithdrawItemData> data = new ArrayList<>();
    /**
     * Reward entries, refilled in place for the same reason as data, because this list object was
     * handed to the reward adapter.
     */
    private ArrayList<RewardInfoEntity> rewardList = new ArrayList<>();
    private WithdrawListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_personal, container, false);
        // Views are bound before the listeners and the EventBus registration, because the click
        // and event handlers read the bound fields.
        bindViews();
        bindClickListeners();
        // Paired with the unregister in onDestroyView; onMessageEvent then receives refresh events
        // on the main thread.
        EventBus.getDefault().register(this);
        // A pager may mark the page visible before its view exists; that call waits for the view.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
        return rootView;
    }

    private void loadLotteryInfo() {
        LotteryInfoLoader.loadLotteryInfo();
    }

    /**
     * Looks up the widgets reused later; the reward list is looked up only in updateRewardList.
     * The method ends by filling the balance texts so they show values before the first account
     * callback.
     */
    private void bindViews() {
        moneyText = rootView.findViewById(R.id.txt_my_money);
        cashText = rootView.findViewById(R.id.txt_my_cash);
        kefuText = rootView.findViewById(R.id.tv_connect_kefu);
        cashingInfoText = rootView.findViewById(R.id.txt_cashing_info);
        withdrawGuideIcon = rootView.findViewById(R.id.iv_guide_withdraw);
        noticeText = rootView.findViewById(R.id.txt_cashing_notice);
        gridCashing = rootView.findViewById(R.id.grid_cashing);
        songListButton = rootView.findViewById(R.id.btn_song_list);
        emptyLayout = rootView.findViewById(R.id.layout_net_empty);
        contentLayout = rootView.findViewById(R.id.layout_content);
        refreshMoneyText();
    }

    /**
     * Switches between the content scroll view and the offline placeholder. In the empty case the
     * placeholder becomes a retry button that calls loadWithdrawData with an empty type. That call
     * still does nothing while the page is hidden, and only shows the placeholder again while
     * offline.
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadWithdrawData("");
                }
            });
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Starts an endless pulse on the guide icon that scales both axes from 1 to 1.15 and back, 500
     * ms per cycle, with deceleration. Any running set is cancelled first, so repeated taps on the
     * first grid cell do not stack animators. Passing false does nothing; hiding goes through
     * hideWithdrawGuide.
     */
    private void showWithdrawGuideAnimation(boolean show) {
        if (show) {
            withdrawGuideIcon.setVisibility(View.VISIBLE);
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(withdrawGuideIcon, "scaleX", 1f, 1.15f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(withdrawGuideIcon, "scaleY", 1f, 1.15f, 1f);
            animatorX.setRepeatCount(ObjectAnimator.INFINITE);
            animatorY.setRepeatCount(ObjectAnimator.INFINITE);
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(animatorX).with(animatorY);
            // Raises the icon above its siblings so that the grid is not drawn over the pulse.
            withdrawGuideIcon.bringToFront();
            animatorSet.start();
        }
    }

    /**
     * Stops the pulse and removes the icon, but only when the icon exists and is visible, so a
     * second call, such as the one from onDestroyView, does nothing.
     */
    private void hideWithdrawGuide() {
        if (withdrawGuideIcon != null && withdrawGuideIcon.getVisibility() == View.VISIBLE) {
            withdrawGuideIcon.clearAnimation();
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            withdrawGuideIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the reward list on every call, and sets its adapter and vertical layout only the
     * first time; later calls just tell the adapter that rewardList was refilled. rewardRecycler
     * becomes non-null here, which showFirstWithdrawGuide and showRewardGuide depend on. While a
     * reward guide is pending and the list is non-empty, the guide is shown on the first entry, so
     * it returns after each reload until it is cleared.
     */
    private void updateRewardList() {
        rewardRecycler = rootView.findViewById(R.id.reward_recyclerview);
        if (rewardAdapter == null) {
            rewardAdapter = new RewardListAdapter(rewardList, getActivity());
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(RecyclerView.VERTICAL);
            rewardRecycler.setLayoutManager(manager);
            rewardRecycler.setAdapter(rewardAdapter);
        } else {
            rewardAdapter.notifyDataSetChanged();
        }
        if (pendingRewardGuide && rewardList != null && rewardList.size() > 0) {
            showRewardGuide(rewardList.get(0));
        }
    }

    /**
     * Returns early until bindViews has found the text views. The balance is shown with a currency
     * suffix, and the coin count as a plain number.
     */
    private void refreshMoneyText() {
        if (moneyText == null) {
            return;
        }

        moneyText.setText(AccountManager.getInstance().getBalance() + "元");
        cashText.setText(AccountManager.getInstance().getCoin() + "");
    }

    /**
     * Returns the denomination at selectedIdx, or null when the list is empty or the index is out
     * of range. The exception from get is caught and logged instead of thrown, so the withdraw
     * button then does nothing.
     */
    private WithdrawItemData getSelectedItem() {
        try {
            return data.get(selectedIdx);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Also registers this fragment as an account listener, which onDestroyView undoes. The
     * settings and song-list buttons need only a login, and the withdraw button also checks for a
     * ban.
     */
    private void bindClickListeners() {
        AccountManager.getInstance().addListener(this);
        rootView.findViewById(R.id.btn_personal_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user gets the login dialog instead of the settings screen.
                if(!AccountManager.getInstance().isLogin()){
                    DialogHelper.showLoginDialog(getActivity());
                    return;
                }
                Intent intent = new Intent(getActivity(), PersonalSettingsActivity.class);
                getActivity().startActivity(intent);
            }
        });
        rootView.findViewById(R.id.btn_song_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked only for logged-in users, because the login check returns
                // first.
                if(!AccountManager.getInstance().isLogin()){
                    DialogHelper.showLoginDialog(getActivity());
                    return;
                }
                StatUtils.trackEvent("b_song_list_click", null);
                Intent intent = new Intent(getActivity(), SongListActivity.class);
                getActivity().startActivity(intent);
            }
        });
        rootView.findViewById(R.id.btn_cashing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a tap that ClickUtils judges too close to the previous one on this same
                // view id.
                if (ClickUtils.isFastClick(v.getId())) {
                    return;
                }
                StatUtils.trackEvent("b_click_cashing_btn", null);

                // A banned account is sent to the login dialog in the same way as a logged-out
                // one.
                if (!AccountManager.getInstance().isLogin() || AccountManager.getInstance().isBanned()) {
                    DialogHelper.showLoginDialog(getActivity());
                    return;
                }
                WithdrawItemData item = getSelectedItem();
                if (item == null) {
                    return;
                }
                // When both a reject reason and a reject flag are set, a rule dialog is shown
                // first for the flags login and balance; any other flag shows nothing here. The
                // checks below still run, and while a flag is present they skip their
                // insufficient-balance toasts, so for those failures the dialog is the only
                // feedback.
                if (StringUtils.isNotEmpty(item.getReject_desc()) && StringUtils.isNotEmpty(item.getReject_flag())) {
                    if (item.getReject_flag().equals("login")) {
                        // For the login flag the dialog also shows the item's game level as a song
                        // count.
                        DialogHelper.showRuleDialog(getContext(), "已满足登录条件", item.getReject_desc(), "当前猜对歌曲数：", item.getGame_level() + "首");
                    } else if (item.getReject_flag().equals("balance")) {
                        // Coins are turned into money by dividing by 100000 and rounding half-up
                        // to two decimals, then added to the balance. For example, 123456 coins
                        // and a balance of 2.00 show 3.23.
                        double coin = new BigDecimal(AccountManager.getInstance().getCoin() / 100000.0F).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        DialogHelper.showRuleDialog(getContext(), "获得无门槛提现机会", item.getReject_desc(), "我的账户余额：", String.format("%.2f元", coin + AccountManager.getInstance().getBalance()));
                    }
                }
                // A balance below the chosen denomination stops here. Without a reject flag, a
                // toast shows the reject reason, or a fixed fallback text when the reason is
                // empty.
                if (AccountManager.getInstance().getBalance() < item.getDenomination()) {
                    if (StringUtils.isEmpty(item.getReject_flag())) {
                        Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(item.getReject_desc()) ? "余额不足" : item.getReject_desc(), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // An item with no status is blocked the same way as an item the user cannot
                // afford.
                if (TextUtils.isEmpty(item.getStatus())) {
                    if (StringUtils.isEmpty(item.getReject_flag())) {
                        Toast.makeText(BaseApplication.getContext(), TextUtils.isEmpty(item.getReject_desc()) ? "余额不足" : item.getReject_desc(), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Any reject reason still present after the checks above blocks the withdraw with
                // a toast, even when a rule dialog was already shown.
                if (!TextUtils.isEmpty(item.getReject_desc())) {
                    Toast.makeText(BaseApplication.getContext(), item.getReject_desc(), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Once every check has passed, the pulse guide is stopped before the page is left.
                hideWithdrawGuide();
                // Status -2 only shows a toast and opens no screen.
                if ("-2".equals(item.getStatus())) {
                    Toast.makeText(BaseApplication.getContext(), "已提现", Toast.LENGTH_SHORT).show();
                } else {
                    // Denominations above 1 open the form screen with the item's tips, fields and
                    // clause. A denomination of 1 or less, such as 0.3, goes through
                    // WithdrawLauncher with the box type instead. Both paths first store the
                    // item's extract type on AccountManager.
                    if (item.getDenomination() > 1) {
                        AccountManager.getInstance().setExtractType(item.getExtract_type());
                        WxWithdrawActivity.startWithDrawActivity(getActivity(), item.getDenomination(), "personal", item.getType(),
                                item.getWithdraw_tips(), item.getMutable_fields(), item.getNeed_fields(),
                                item.getReject_desc(), item.getClause(), item.getClause_url());
                    } else {
                        AccountManager.getInstance().setExtractType(item.getExtract_type());
                        WithdrawLauncher.launch(getActivity(), item.getDenomination(), item.getBox_tx_type(), item.getExtract_type());
                    }
                }
            }
        });
        // Unlike the other buttons, the record screen opens without a login check.
        rootView.findViewById(R.id.txt_cashing_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), CashingRecordActivity.class));
            }
        });
        // Opens the same withdraw dialog that checkBalanceGuide may show by itself, but only for
        // logged-in users.
        rootView.findViewById(R.id.btn_coin_to_cash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.getInstance().isLogin()) {
                    DialogHelper.showLoginDialog(getActivity());
                    return;
                }

                DialogHelper.showWithdrawDialog(getActivity());
            }
        });
    }

    /**
     * Runs on each visibility change and once more from onCreateView. Becoming visible sets the
     * song-list button from AppConfig.likeMusicRule, reloads the denominations, may open the
     * withdraw dialog and loads lottery info; becoming hidden stops the guide pulse. Before the
     * view exists, only the base call runs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            return;
        }
        if (isVisibleToUser) {
            LogUtils.debug("PersonFragment", "onResume >>like_music_rule " + AppConfig.likeMusicRule);
            if (AppConfig.likeMusicRule.equals("s")) {
                songListButton.setVisibility(View.VISIBLE);
            } else {
                songListButton.setVisibility(View.GONE);
            }
            loadWithdrawData("");
            checkBalanceGuide();
            loadLotteryInfo();
        } else {
            hideWithdrawGuide();
        }
        // Called in both branches, but it only acts while the hint is true.
        updateTabState();
    }

    /**
     * Rounds the coin count down to a whole thousand with integer division, and opens the withdraw
     * dialog when that amount divided by coinRate reaches 1. For example, with a coinRate of
     * 10000, 12345 coins become 12000, which gives 1.2 and opens the dialog, while 9999 coins
     * become 9000, which gives 0.9 and does not.
     */
    private void checkBalanceGuide() {
        long needCoin = AccountManager.getInstance().getCoin() / 1000 * 1000;
        if (((double) needCoin) / AccountManager.getInstance().coinRate >= 1) {
            DialogHelper.showWithdrawDialog(getActivity());
        }
    }

    /**
     * Refreshes the tab state and sets the song-list button from AppConfig.likeMusicRule on every
     * resume. It does not reload the lists; reloads come from setUserVisibleHint.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTabState();
        LogUtils.debug("PersonFragment", "onResume >>like_music_rule " + AppConfig.likeMusicRule);
        if (AppConfig.likeMusicRule.equals("s")) {
            songListButton.setVisibility(View.VISIBLE);
        } else {
            songListButton.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes both registrations made while the view was created, so neither account callbacks nor
     * refresh events reach this fragment after its views are gone. It also stops the pulse
     * animation.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AccountManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        hideWithdrawGuide();
    }

    /**
     * Code 0 reloads. Codes 1 and 4 show the first-withdraw guide, with the event's vaule or msg
     * as the tip text. Code 2 only arms the reward guide for the next reward-list update, and code
     * 3 shows the big-withdraw guide. Any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PersonRefreshMessageEvent event) {
        switch (event.code) {
            case 0:
                loadWithdrawData("");
                break;
            case 1:
                showFirstWithdrawGuide(event.vaule + "");
                break;
            case 2:
                pendingRewardGuide = true;
                break;
            case 3:
                showBigWithdrawGuide();
                break;
            case 4:
                showFirstWithdrawGuide(event.msg);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the whole denomination grid with an 8 dp rounded rectangle. The overlay's tip is
     * filled with the fixed amount 300, and its total uses the same coin-plus-balance sum as the
     * rule dialogs. Tapping the highlight or the close image dismisses currentGuide, and the next
     * action goes to the answer page. The build is posted to the grid's queue so it runs after
     * work already waiting there, such as a pending layout.
     */
    private void showBigWithdrawGuide() {
        if (gridCashing == null) {
            return;
        }

        gridCashing.post(new Runnable() {
            @Override
            public void run() {
                GuideComponent componentLevel = new GuideComponent.Builder()
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (currentGuide != null) {
                                    currentGuide.dismiss();
                                }
                            }
                        })
                        .build();

                GuideBuilder builder = GuideBuilder.create()
                        .addHighLight(gridCashing, HighLight.Shape.ROUND_RECTANGLE
                                , DensityUtils.dp2px(getActivity(), 8), 0, componentLevel);
                builder.setOutsideCancel(true).addView(R.layout.view_guide_person_withdraw_big, new int[0]).setBindViewListener(new GuideViewBinder() {
                    @Override
                    public void onBind(View view, GuideDialog dialog) {
                        ImageView closeBtn = view.findViewById(R.id.tv_answer_right_btn);
                        TextView tv = view.findViewById(R.id.tv_guide_next_level);
                        tv.setText(String.format(getResources().getString(R.string.tips_withdraw_big), "300"));
                        double coin = new BigDecimal(AccountManager.getInstance().getCoin() / 100000.0F).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        ((TextView) view.findViewById(R.id.tv_total_money)).setText(String.format("%.2f元", coin + AccountManager.getInstance().getBalance()));
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (currentGuide != null) {
                                    currentGuide.dismiss();
                                }
                            }
                        });
                    }
                });

                // Assigned inside the posted run, so currentGuide points to this guide only once
                // it has been built.
                currentGuide = DialogBuilder
                        .with(getActivity())
                        .setTag("grid_view_guide_2")
                        .setCancelable(false)
                        .setGuideBuilder(builder)
                        .setListener(new DialogListener() {
                            @Override
                            public void onNextClick(GuideDialog dialog) {
                                StatUtils.trackEvent("u_click_continue_guess_2", null);
                                PageNavigator.navigateTo("key_answer_page");
                            }

                            @Override
                            public void onShow(GuideDialog dialog) {

                            }
                        })
                        .build();
            }
        });
    }

    /**
     * Same flow as showBigWithdrawGuide, but it highlights one grid cell and its next action only
     * tracks the click. pos goes to the layout manager's getChildAt, which indexes the child views
     * currently attached and not adapter positions.
     */
    private void showPassLevelGuide(final int pos) {
        if (gridCashing == null) {
            return;
        }

        gridCashing.post(new Runnable() {
            @Override
            public void run() {
                StatUtils.trackEvent("b_pass_level_guide",null);
                GuideComponent componentLevel = new GuideComponent.Builder()
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (currentGuide != null) {
                                    currentGuide.dismiss();
                                }
                            }
                        })
                        .build();

                GuideBuilder builder = GuideBuilder.create()
                        .addHighLight(gridManager.getChildAt(pos), HighLight.Shape.ROUND_RECTANGLE
                                , DensityUtils.dp2px(getActivity(), 8), 0, componentLevel)
                        .setTargetView(gridManager.getChildAt(pos));
                builder.setOutsideCancel(true).addView(R.layout.view_guide_person_withdraw_big2, new int[0]).setBindViewListener(new GuideViewBinder() {
                    @Override
                    public void onBind(View view, GuideDialog dialog) {
                        ImageView closeBtn = view.findViewById(R.id.tv_answer_right_btn);
                        double coin = new BigDecimal(AccountManager.getInstance().getCoin() / 100000.0F).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        ((TextView) view.findViewById(R.id.tv_total_money)).setText(String.format("%.2f元", coin + AccountManager.getInstance().getBalance()));
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (currentGuide != null) {
                                    currentGuide.dismiss();
                                }
                            }
                        });
                    }
                });

                currentGuide = DialogBuilder
                        .with(getActivity())
                        .setTag("grid_view_guide_2")
                        .setCancelable(false)
                        .setGuideBuilder(builder)
                        .setListener(new DialogListener() {
                            @Override
                            public void onNextClick(GuideDialog dialog) {
                                StatUtils.trackEvent("u_click_continue_guess_3", null);
                            }

                            @Override
                            public void onShow(GuideDialog dialog) {

                            }
                        })
                        .build();
            }
        });
    }

    /**
     * Does nothing until updateRewardList has looked up the reward list, that is, before the first
     * successful load. Otherwise it targets the first attached reward view, fills the tip with
     * value and shows the coin-plus-balance total, and its next action goes to the answer page.
     * Unlike the grid guides it is cancellable, and its layout gets no close handler.
     */
    private void showFirstWithdrawGuide(final String value) {
        if (rewardRecycler == null) {
            return;
        }

        rewardRecycler.post(new Runnable() {
            @Override
            public void run() {
                currentGuide = DialogBuilder
                        .with(getActivity())
                        .setTag("grid_view_guide")
                        .setCancelable(true)
                        .setGuideBuilder(GuideBuilder.create()
                                .setTargetView(rewardRecycler.getChildAt(0))
                                .setOutsideCancel(true)
                                .addView(R.layout.view_guide_person_withdraw, new int[0])
                                .setBindViewListener(new GuideViewBinder() {
                                    @Override
                                    public void onBind(View view, GuideDialog dialog) {
                                        TextView tvNext = view.findViewById(R.id.tv_guide_next_level);
                                        // value is passed into the tip string's format as text.
                                        tvNext.setText(String.format(getResources().getString(R.string.tips_withdraw), value + ""));
                                        double coin = new BigDecimal(AccountManager.getInstance().getCoin() / 100000.0F).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        ((TextView) view.findViewById(R.id.tv_total_money)).setText(String.format("%.2f元", coin + AccountManager.getInstance().getBalance()));
                                    }
                                }))
                        .setListener(new DialogListener() {
                            @Override
                            public void onNextClick(GuideDialog dialog) {
                                StatUtils.trackEvent("u_click_continue_guess", null);
                                PageNavigator.navigateTo("key_answer_page");
                            }

                            @Override
                            public void onShow(GuideDialog dialog) {

                            }
                        })
                        .build();
            }
        });
    }

    /**
     * Reports visibility only while the pager hint is true; hidden states are not reported from
     * here.
     */
    @Override
    public void updateTabState() {
        if (getUserVisibleHint()) {
            PageVisibilityBuilder.of(this).
                    setUserVisible(true).build();
        }
    }

    /**
     * Any account state change reloads the denominations, while the balance text is left to
     * updateAccountInfo.
     */
    @Override
    public void accountStateChange() {
        loadWithdrawData("");
    }

    @Override
    public void updateAccountInfo() {
        refreshMoneyText();
    }

    /**
     * Fetches denominations, rewards and notices for the current yid, with type sent as
     * is_extract; every caller here passes an empty string. The whole call is skipped while the
     * page is hidden, and when offline it shows the placeholder without sending a request. Network
     * errors and parse failures also show the placeholder. A response whose code is not 1 keeps
     * the content visible but replaces the money texts with dashes.
     */
    private void loadWithdrawData(String type) {
        if (!getUserVisibleHint()) {
            return;
        }
        if (!NetworkUtils.isConnected(getActivity())) {
            showEmptyState(true);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("yid", AccountManager.getInstance().getYid());
        params.put("is_extract", type);
        RetrofitHttpManager.post("https://api.example/ent/behaviors/extract_cash_denomination")
                .params(params)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        showEmptyState(true);
                        LogUtils.debug("PersonFragment", "refreshData onError e=" + e.getMessage());
                    }

                    public void handleResponse(String result) {
                        LogUtils.debug("PersonFragment", "refreshData onSuccess result=" + result);
                        try {
                            // Content is shown before parsing, so a response with another code
                            // still leaves it visible; the catch below hides it again when parsing
                            // fails.
                            showEmptyState(false);

                            JSONObject jObj = new JSONObject(result);
                            int code = jObj.optInt("code");
                            // extract_cashs is required, because getJSONArray throws into the
                            // catch when it is missing. reward_info, check_code_desc and notice
                            // are optional, and the two strings become empty when absent.
                            if (code == 1) {
                                JSONObject dataObj = jObj.getJSONObject("data");
                                JSONArray cashDatas = dataObj.getJSONArray("extract_cashs");
                                JSONArray rewardInfo = dataObj.optJSONArray("reward_info");
                                String descCode = dataObj.optString("check_code_desc");
                                String notice = dataObj.optString("notice");
                                // The notice is rendered as HTML.
                                noticeText.setText(Html.fromHtml(notice));
                                int numData = cashDatas.length();
                                data.clear();
                                for (int i = 0; i < numData; i++) {
                                    JSONObject item = cashDatas.optJSONObject(i);
                                    // Items whose parse returns null are skipped, so data can be
                                    // shorter than the response array.
                                    WithdrawItemData entity = new WithdrawItemData().fromJson(item);
                                    if (entity != null) {
                                        data.add(entity);
                                    }
                                }
                                // selectedIdx is kept across reloads; a shorter list starts again
                                // at the first item.
                                if (selectedIdx >= data.size()) {
                                    selectedIdx = 0;
                                }
                                if (data.size() > 0) {
                                    LogUtils.debug("PersonFragment", "refreshData data.get(selectedIdx).getDesc()" + data.get(selectedIdx).getDesc());
                                }
                                initWithdrawList();

                                // check_code_desc decides whether the contact line is shown.
                                showNotice(descCode);

                                // Like the denominations, the rewards are replaced only on a
                                // success code, right before the adapter is told.
                                rewardList.clear();
                                // A missing reward_info array leaves the reward list empty, and
                                // updateRewardList then skips the reward guide.
                                for (int i = 0; rewardInfo != null && i < rewardInfo.length(); i++) {
                                    JSONObject json = rewardInfo.optJSONObject(i);
                                    RewardInfoEntity info = new RewardInfoEntity().formJson(json);
                                    rewardList.add(info);
                                }

                                updateRewardList();
                            } else {
                                // Lists and selection stay as they were; only the money texts are
                                // blanked out.
                                showEmptyValues();
                            }
                        } catch (Exception e) {
                            showEmptyState(true);
                        }
                    }
                });
    }

    /**
     * Same null guard as refreshMoneyText. The dashes stay until the next account callback redraws
     * the balance.
     */
    private void showEmptyValues() {
        if (moneyText == null) {
            return;
        }

        moneyText.setText("----");
        cashText.setText("----");
    }

    /**
     * With a non-empty description, rebuilds the contact line: the description with a lead-in,
     * then a clickable span in a fixed color with no underline that opens the popup of
     * PopupHelper.type, then a closing word. An empty description hides the line.
     */
    private void showNotice(String descCode) {
        if (!TextUtils.isEmpty(descCode)) {
            kefuText.setVisibility(View.VISIBLE);
            SpannableString notice = new SpannableString(descCode + "请您");

            SpannableString kefuSpan = new SpannableString("联系客服");
            SpannableString resolve = new SpannableString("解决");

            kefuSpan.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    LogUtils.debug("jdoe", "close openPop");
                    PopupHelper.show(PopupHelper.type);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#2A6CFE"));
                    //去掉默认的下划线
                    ds.setUnderlineText(false);
                }
            }, 0, kefuSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Clearing the line first keeps repeated reloads from adding the text twice.
            kefuText.setText("");
            kefuText.append(notice);
            kefuText.append(kefuSpan);
            kefuText.append(resolve);
            //这里需要加上可以点击的方式
            kefuText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            kefuText.setVisibility(View.GONE);
        }
    }

    /**
     * The first call builds the adapter over data, a vertical three-column grid and a spacing
     * decoration, so the decoration is added only once. Later calls only pass selectedIdx to the
     * adapter. After that the description of the selected item is shown, unless the list is empty.
     */
    private void initWithdrawList() {
        if (adapter == null) {
            adapter = new WithdrawListAdapter(getActivity(), data);
            gridManager = new GridLayoutManager(getActivity(), 3);
            gridManager.setOrientation(RecyclerView.VERTICAL);
            gridCashing.setLayoutManager(gridManager);
            gridCashing.setAdapter(adapter);
            gridCashing.addItemDecoration(new GridSpacingDecoration(3,
                    getContext().getResources().getDimensionPixelSize(R.dimen.lottery_guess_small_item), true));
        } else {
            adapter.setSelectedPosition(selectedIdx);
        }
        // The item listener is replaced on each reload. It reads data by position, so it always
        // sees the refilled list.
        adapter.setOnItemClickListener(new WithdrawListAdapter.OnWithdrawItemClickListener() {
            @Override
            public void onItemClick(int position) {
                WithdrawItemData item = data.get(position);
                setDescription(item.getDesc());
                selectedIdx = position;
                adapter.setSelectedPosition(selectedIdx);

                // The pulse is shown only for the first cell when its denomination is 0.3, its
                // status is not -2 and it has no reject reason; any other tap hides it.
                if (position == 0 && item.getDenomination() == 0.3 && !"-2".equals(item.getStatus()) &&
                        TextUtils.isEmpty(item.getReject_desc())) {
                    showWithdrawGuideAnimation(true);
                } else {
                    hideWithdrawGuide();
                }
            }
        });
        if (data == null || data.size() == 0) {
            return;
        }

        // selectedIdx is in range here, because the response handler reset it to 0 when the list
        // became shorter.
        setDescription(data.get(selectedIdx).getDesc());
    }

    /**
     * Highlights the first reward view and lays a layout over it that outside taps do not close.
     * Taps on the highlight and on the whole layout run the same steps: each tap is tracked before
     * the fast-click filter, then login and ban are checked. A tap that passes clears
     * pendingRewardGuide, dismisses currentGuide and opens a lottery dialog whose dismissal shows
     * the withdraw guide.
     */
    private void showRewardGuide(final RewardInfoEntity entity) {
        if (rewardRecycler == null || entity == null) {
            return;
        }
        StatUtils.trackEvent("u_click_reward_show", null);
        rewardRecycler.post(new Runnable() {
            @Override
            public void run() {
                GuideComponent componentLevel = new GuideComponent.Builder()
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatUtils.trackEvent("u_click_reward_tx", null);

                                if (ClickUtils.isFastClick()) {
                                    return;
                                }

                                if (!AccountManager.getInstance().isLogin() || AccountManager.getInstance().isBanned()) {
                                    DialogHelper.showLoginDialog(getActivity());
                                    return;
                                }
                                pendingRewardGuide = false;
                                currentGuide.dismiss();
                                StatUtils.trackEvent("u_click_chou_jiang_me", null);
                                // The lottery dialog gets the gap between the two progress values
                                // times 1000 together with the entry's level. For example,
                                // progress 5 and secend_progress 3 give 2000.
                                LotteryDialog dialog = new LotteryDialog(getActivity(), true, (entity.getProgress() - entity.getSecend_progress()) * 1000,
                                        entity.getLevel(), new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        showWithdrawGuide();
                                    }
                                });
                                dialog.show();
                            }
                        })
                        .build();

                GuideBuilder builder = GuideBuilder.create()
                        .addHighLight(rewardRecycler.getChildAt(0), HighLight.Shape.ROUND_RECTANGLE
                                , DensityUtils.dp2px(getActivity(), 8), 0, componentLevel);
                builder.setOutsideCancel(false).addView(R.layout.view_lottery_person_withdraw, new int[0]).setBindViewListener(new GuideViewBinder() {
                    @Override
                    public void onBind(View view, GuideDialog dialog) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatUtils.trackEvent("u_click_reward_tx", null);

                                if (ClickUtils.isFastClick()) {
                                    return;
                                }

                                if (!AccountManager.getInstance().isLogin() || AccountManager.getInstance().isBanned()) {
                                    DialogHelper.showLoginDialog(getActivity());
                                    return;
                                }
                                StatUtils.trackEvent("u_click_chou_jiang_me", null);
                                pendingRewardGuide = false;
                                currentGuide.dismiss();
                                LotteryDialog dialog = new LotteryDialog(getActivity(), true, (entity.getProgress() - entity.getSecend_progress()) * 1000,
                                        entity.getLevel(), new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        showWithdrawGuide();
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                });

                currentGuide = DialogBuilder
                        .with(getActivity())
                        .setTag("reward_view_guide")
                        .setCancelable(true)
                        .setGuideBuilder(builder)
                        .build();
            }
        });
    }

    /**
     * Called from the lottery dialog's dismissal. It highlights the selected-withdraw area, fills
     * the tip with the current level, shows the coin-plus-balance total, and keeps the overlay in
     * withdrawGuide so that its own close handlers dismiss it. The next action, after a fast-click
     * filter, posts a MessageEvent with code 2 and the answer-page key.
     */
    private void showWithdrawGuide() {
        if (gridCashing == null || data == null) {
            return;
        }
        StatUtils.trackEvent("u_withdraw_show", null);
        gridCashing.post(new Runnable() {
            @Override
            public void run() {
                GuideComponent componentLevel = new GuideComponent.Builder()
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (withdrawGuide != null) {
                                    withdrawGuide.dismiss();
                                }
                            }
                        })
                        .build();

                GuideBuilder builder = GuideBuilder.create()
                        .addHighLight(rootView.findViewById(R.id.layout_withdraw_selected), componentLevel);
                builder.setOutsideCancel(true).addView(R.layout.withdraw_person_guide, new int[0]).setBindViewListener(new GuideViewBinder() {
                    @Override
                    public void onBind(View view, GuideDialog dialog) {
                        TextView tv = view.findViewById(R.id.tv_guide_next_level);
                        String rawText = String.format(getResources().getString(R.string.guide_withdraw_tips), AppConfig.currentLevel);
                        // The level is set in 20 sp, a fixed color and with the flag set only when
                        // its number appears in the formatted tip; otherwise the plain text is
                        // used.
                        if (rawText.contains("" + AppConfig.currentLevel)) {
                            ArrayList<RichTextBuilder.TextStyle> styles = new ArrayList<>();
                            RichTextBuilder.TextStyle levelStyle = new RichTextBuilder.TextStyle("" + AppConfig.currentLevel, DensityUtils.sp2px(getActivity(), 20), Color.parseColor("#FA6400"), true);
                            styles.add(levelStyle);
                            tv.setText(RichTextBuilder.build(getActivity(), rawText, styles));
                        } else {
                            tv.setText(rawText);
                        }

                        double coin = new BigDecimal(AccountManager.getInstance().getCoin() / 100000.0F).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        ((TextView) view.findViewById(R.id.tv_total_money)).setText(String.format("%.2f元", coin + AccountManager.getInstance().getBalance()));
                        view.findViewById(R.id.tv_answer_right_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (withdrawGuide != null) {
                                    withdrawGuide.dismiss();
                                }
                            }
                        });
                    }
                });

                withdrawGuide = DialogBuilder
                        .with(getActivity())
                        .setTag("withdraw_view_guide")
                        .setCancelable(true)
                        .setListener(new DialogListener() {
                            @Override
                            public void onNextClick(GuideDialog dialog) {
                                StatUtils.trackEvent("u_withdraw_click", null);
                                if (ClickUtils.isFastClick()) {
                                    return;
                                }
                                EventBus.getDefault().post(new MessageEvent(2, "key_answer_page"));
                            }

                            @Override
                            public void onShow(GuideDialog dialog) {

                            }
                        })
                        .setGuideBuilder(builder)
                        .build();
            }
        });
    }

    /**
     * Hides the info line for null or empty text; otherwise it renders the text as HTML.
     */
    private void setDescription(String cashDescription) {
        if (TextUtils.isEmpty(cashDescription)) {
            cashingInfoText.setVisibility(View.GONE);
        } else {
            cashingInfoText.setVisibility(View.VISIBLE);
            cashingInfoText.setText(Html.fromHtml(cashDescription));
        }
    }

    @Override
    protected String getPageName() {
        return "p_user";
    }
}
