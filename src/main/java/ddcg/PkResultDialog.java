/*
 * Builds the PK result dialog from a title-less Dialog and one fixed layout. It fills in the
 * title, description, score line and opponent avatar, then shows the dialog. The win and lose
 * entry points differ only in the title and description texts they pass.
 */
package ddcg;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvalix.answer.R;
import com.belvalix.answer.home.pk.entity.RewardData;

/**
 * The PK match's result: who won, the reward and both scores. Returns the shown dialog; its
 * button dismisses it.
 */
public class PkResultDialog {

    public static Dialog showWinDialog(Activity activity, RewardData data, String matchName, String matchHead) {
        // The opponent's name and the value getReward returns are inserted into the text exactly
        // as they are.
        return show(activity, "挑战成功", "你战胜了" + matchName + "，获得" + data.getReward() + "元", data, matchHead);
    }

    public static Dialog showLoseDialog(Activity activity, RewardData data, String matchName, String matchHead) {
        return show(activity, "挑战失败", matchName + "赢得了这场PK，再接再厉", data, matchHead);
    }

    /**
     * The score line reads the user's score first, then the opponent's. For example, user_score 3
     * and match_score 2 give "3 : 2".
     */
    private static Dialog show(Activity activity, String title, String desc, RewardData data, String matchHead) {
        final Dialog dialog = new Dialog(activity);
        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The casts below expect these ids, with these view types, in this layout. An id that is
        // missing makes findViewById return null, and the setText call then throws.
        dialog.setContentView(R.layout.dialog_pk_result);
        ((TextView) dialog.findViewById(R.id.pk_result_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.pk_result_desc)).setText(desc);
        ((TextView) dialog.findViewById(R.id.pk_result_score)).setText(data.getUser_score() + " : " + data.getMatch_score());
        // The default avatar shows while the opponent's head image loads and remains if the load
        // fails.
        ImageLoader.loadWithPlaceholder((ImageView) dialog.findViewById(R.id.pk_result_head), matchHead, R.drawable.avatar_default);
        DialogHelper.bindNoticeButton(dialog, R.id.pk_result_btn, null, null);
        dialog.show();
        return dialog;
    }
}
