/*
 * Builds the draw dialog in its constructor: titles from the level and coin count, one TextView
 * per loaded prize, and a draw button that posts the user's yid and the level to the server. A
 * reply with code 1 shows the drawn prize's name and refreshes the account, and any other code
 * shows the server's msg. An unreadable reply or a failed request shows the failure text and
 * enables the button again. The close button, and the back key when cancelable, dismiss the
 * dialog, which reaches the listener given here.
 */
package app.answer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalix.answer.lottery.LotteryInfoEntity;
import com.liquid.box.R;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import org.json.JSONObject;

import ddcg.AccountManager;

/**
 * The lucky draw of one reward level: lists the prizes of LotteryInfoLoader.lotteryInfoList, draws
 * one through the server, shows it and refreshes the account. Dismissing calls the listener.
 */
public class LotteryDialog extends Dialog {
    private static final String URL_DRAW = "http://service.example/ent/reward/lucky_draw";

    public LotteryDialog(Context context, boolean cancelable, int coin, final String level, OnDismissListener listener) {
        super(context);
        setContentView(R.layout.dialog_lottery);
        setCancelable(cancelable);
        setOnDismissListener(listener);
        ((TextView) findViewById(R.id.tv_lottery_title)).setText(context.getString(R.string.lottery_title, level));
        ((TextView) findViewById(R.id.tv_lottery_coin)).setText(context.getString(R.string.lottery_coin, coin));
        LinearLayout prizes = (LinearLayout) findViewById(R.id.layout_prizes);
        // The prize list is static and filled elsewhere; while it is still null the dialog shows
        // no prizes rather than failing.
        if (LotteryInfoLoader.lotteryInfoList != null) {
            for (LotteryInfoEntity info : LotteryInfoLoader.lotteryInfoList) {
                TextView prize = new TextView(context);
                prize.setText(info.getName());
                prizes.addView(prize);
            }
        }
        final TextView result = (TextView) findViewById(R.id.tv_lottery_result);
        final View drawButton = findViewById(R.id.btn_lottery_draw);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request so a second tap cannot start a second draw; only
                // onError turns it back on, so after a parsed reply, code 1 or not, it stays off.
                drawButton.setEnabled(false);
                RetrofitHttpManager.post(URL_DRAW)
                        .params("yid", AccountManager.getInstance().getYid())
                        .params("level", level)
                        .execute(new SimpleCallBack<String>() {
                            @Override
                            public void onSuccess(String body) {
                                result.setVisibility(View.VISIBLE);
                                try {
                                    JSONObject object = new JSONObject(body);
                                    if (object.optInt("code") == 1) {
                                        // getJSONObject throws if data is missing, e.g. {"code":1}
                                        // with no data, which lands in the catch and shows the
                                        // failure text.
                                        result.setText(getContext().getString(R.string.lottery_result, object.getJSONObject("data").optString("name")));
                                        AccountManager.getInstance().refresh();
                                    } else {
                                        result.setText(object.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    // Sends parse failures down the same path as network errors,
                                    // so both show one message and re-enable the button.
                                    onError(new ApiException(-1, e.getMessage()));
                                }
                            }

                            @Override
                            public void onError(ApiException e) {
                                result.setVisibility(View.VISIBLE);
                                result.setText(R.string.lottery_failed);
                                drawButton.setEnabled(true);
                            }
                        });
            }
        });
        findViewById(R.id.btn_lottery_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss fires the OnDismissListener set in the constructor.
                dismiss();
            }
        });
    }
}
