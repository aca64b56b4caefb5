/*
 * Shows the answer choices of one question, mixed with banner-ad rows. Each entry's getViewType
 * picks the row kind: 0 is an answer row and any other value is a banner row. Answer rows pass
 * taps to an OnAnswerClickListener and can show a pulsing guide image over the answer whose id
 * equals selectedAnswerId. The guide depends on a boolean preference that defaults to true; hiding
 * a visible guide writes it false, after which setSelectedAnswerId no longer has any effect. Every
 * banner row shows the view of the one UnionBannerAd set through setBannerAd.
 */
package app.answer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.liquid.box.R;
import com.liquid.union.sdk.UnionBannerAd;
import com.belvalix.answer.home.answer.entity.QuestionEntity;

import java.util.List;

public class AnswerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<QuestionEntity.AnswerListBean> answers;
    private Context context;
    private int mode = 0;
    private OnAnswerClickListener listener;
    /**
     * Answer id whose row gets the guide. bindAnswer compares it with each answer's id, so a null
     * value matches no row.
     */
    private String selectedAnswerId;
    /**
     * One ad whose single view is moved into whichever banner holder is bound last.
     */
    private UnionBannerAd bannerAd;


    public AnswerListAdapter(Context context, List<QuestionEntity.AnswerListBean> answers) {
        this.context = context;
        this.answers = answers;
    }

    public void setOnAnswerClickListener(OnAnswerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect only while the guide preference is still true. The full refresh rebinds every
     * row, so the guide shows on the matching answer and is hidden on all others.
     */
    public void setSelectedAnswerId(String selectedAnswerId) {
        if (PrefsUtils.getBoolean("file_answer_data", "key_second_use_step", true)) {
            this.selectedAnswerId = selectedAnswerId;
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds all rows so that banner holders already on screen pick up the ad view.
     */
    public void setBannerAd(UnionBannerAd bannerAd) {
        this.bannerAd = bannerAd;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LogUtils.log("AnswerListAdapter", "onCreateViewHolder=" + viewType);
        if (viewType == 0) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.answer_item_layout, parent, false);
            // Answer rows are sized from the RecyclerView's current height: a quarter of it,
            // capped at 68dp. For example, a 1000px parent at density 2 gives 250px against a
            // 136px cap, so rows are 136px. A 400px parent gives 100px, which is under the cap.
            int height = parent.getHeight();
            holder = new AnswerViewHolder(view);
            LogUtils.log("AnswerListAdapter", "ui_flag=" + AppConfig.uiFlag);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            int h = height / 4;
            lp.height = h > DensityUtils.dp2px(context, 68) ? DensityUtils.dp2px(context, 68) : h;
            // With uiFlag 1 the inflated layout is restyled in code: the text is centered, bold,
            // recolored and given 6dp bottom padding, and the button gets another selector. This
            // runs once per holder, so it holds for every later bind.
            if (AppConfig.uiFlag == 1) {
                TextView tvAnswer = view.findViewById(R.id.tv_answer);
                ImageButton ibAnswerBtn = view.findViewById(R.id.ib_answer_btn);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                tvAnswer.setPadding(0, 0, 0, DensityUtils.dp2px(context, 6));
                tvAnswer.setLayoutParams(layoutParams);
                tvAnswer.setTextColor(context.getResources().getColor(R.color.color_3B3632));
                ibAnswerBtn.setBackgroundResource(R.drawable.answer_btn_selector_new);
                tvAnswer.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        } else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.banner_ad_layout, parent, false);
            holder = new BannerViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (answers == null) {
            return;
        }

        // The type is read again for each position, so an answer holder only receives type-0
        // entries and a banner holder only non-zero ones.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            bindAnswer(holder, position);
        } else {
            bindBanner(holder, position);
        }
    }

    private void bindBanner(RecyclerView.ViewHolder holder, int position) {
        // A wrong holder type or a missing ad leaves the row empty instead of failing. A banner
        // row bound before the ad arrives is filled by the rebind that setBannerAd triggers.
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            if (bannerAd == null) {
                return;
            }
            // Cleared first so a rebind of this holder does not add a second child. addView throws
            // if the ad view still has a parent, so it leaves another holder's container first.
            bannerViewHolder.container.removeAllViews();
            View adView = bannerAd.getView();
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            bannerViewHolder.container.addView(adView);
        }
    }

    /**
     * The click handler captures this position and answer, so it reports the position as of this
     * bind. The button's selected state mirrors wrong_mask, and taps on an answer with wrong_mask
     * 1 are ignored.
     */
    private void bindAnswer(RecyclerView.ViewHolder holder, int position) {
        AnswerViewHolder viewHolder = (AnswerViewHolder) holder;
        QuestionEntity.AnswerListBean answer = answers.get(position);
        viewHolder.answerText.setText(answer.getAnswer_name());
        viewHolder.answerButton.setSelected(false);
        viewHolder.answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (answer.getWrong_mask() == 1) {
                    return;
                }
                LogUtils.log("AnswerListAdapter", "handleAnswer item click:" + position);
                if (listener != null) {
                    // The button is marked selected only when a listener will get the tap. The
                    // row's guide is then dismissed, which also clears the guide preference.
                    viewHolder.answerButton.setSelected(true);
                    listener.onAnswerClick(position);
                    hideGuide(viewHolder);
                }
            }
        });
        if (answer.getWrong_mask() == 1) {
            viewHolder.answerButton.setSelected(true);
        } else {
            viewHolder.answerButton.setSelected(false);
        }

        // Runs on every bind, so a recycled holder drops a guide it showed for an earlier answer.
        if (answer.getAnswer_id().equals(selectedAnswerId)) {
            showGuide(viewHolder);
        } else {
            hideGuide(viewHolder);
        }

    }

    /**
     * Pulses the guide 1.0→1.15→1.0 every 500ms, repeating until hideGuide or the next showGuide
     * of this holder cancels it. bringToFront keeps it drawn above the button.
     */
    private void showGuide(AnswerViewHolder viewHolder) {
        viewHolder.guideView.setVisibility(View.VISIBLE);
        if (viewHolder.guideAnimator != null) {
            viewHolder.guideAnimator.cancel();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        viewHolder.guideAnimator = animatorSet;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewHolder.guideView, "scaleX",
                1.0f, 1.15f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewHolder.guideView, "scaleY",
                1.0f, 1.15f, 1.0f);
        // AnimatorSet has no repeat count of its own, so each child repeats forever. The set's
        // 500ms duration is applied to each child.
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);

        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY);//两个动画同时开始
        viewHolder.guideView.bringToFront();
        animatorSet.start();
    }
    private void hideGuide(AnswerViewHolder viewHolder){
        // Acts only on a visible guide, so rebinding rows that never showed one leaves the
        // preference alone. Dismissing a shown guide writes the preference false, which stops
        // later setSelectedAnswerId calls.
        if (viewHolder.guideView.getVisibility() == View.VISIBLE) {
            viewHolder.guideAnimator.cancel();
            viewHolder.guideView.setVisibility(View.GONE);
            PrefsUtils.putBoolean("file_answer_data", "key_second_use_step", false);
        }

    }

    @Override
    public int getItemCount() {
        return answers == null ? 0 : answers.size();
    }

    @Override
    public int getItemViewType(int position) {
        LogUtils.log("AnswerListAdapter", "itemviewtype="+(answers == null ? 0 : answers.get(position).getViewType()));
        return answers == null ? 0 : answers.get(position).getViewType();
    }

    public interface OnAnswerClickListener {
        void onAnswerClick(int position);
    }

    /**
     * Holds the row views and the guide's running AnimatorSet. The animator is kept per holder so
     * that a rebind or hide can cancel the animation this holder started.
     */
    public final class AnswerViewHolder extends RecyclerView.ViewHolder {
        public TextView answerText;
        public ImageButton answerButton;
        public ImageView guideView;
        private AnimatorSet guideAnimator;

        public AnswerViewHolder(@NonNull View itemView) {
            super(itemView);
            answerText = itemView.findViewById(R.id.tv_answer);
            answerButton = itemView.findViewById(R.id.ib_answer_btn);
            guideView = itemView.findViewById(R.id.img_guide_item);
        }
    }

    public final class BannerViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout container;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.fragment_container_banner);
        }
    }
}
