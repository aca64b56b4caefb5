/*
 * The static starter packs the withdraw details into Intent extras, and onCreate reads them back
 * to fill the screen. One input field is built for each need-field. On a click the trimmed inputs
 * are gathered with "from" into a map and handed to WithdrawLauncher.withdraw. needFields and
 * fieldViews are filled together in the same order, and the click handler relies on index i of one
 * matching index i of the other.
 */
package com.belvalix.answer.home.me.withdraw;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.answer.WithdrawLauncher;

/**
 * The withdraw form for the larger denominations: the amount, the tips, one field per need-field
 * (comma separated) and the clause; its button withdraws through the same request as
 * WithdrawLauncher and closes the screen once it went through.
 */
public class WxWithdrawActivity extends AppBoxBaseActivity {
    private final List<EditText> fieldViews = new ArrayList<>();
    /**
     * Starts empty, so no inputs are built and none are sent when need_fields is missing or empty.
     */
    private String[] needFields = new String[0];

    /**
     * The extra keys written here are the ones onCreate reads back; renaming a key on one side
     * only leaves that value empty or 0 on the screen.
     */
    public static void startWithDrawActivity(Activity activity, double amount, String from, String type, String withdrawTips,
                                             String mutableFields, String needFields, String rejectDesc, String clause, String clauseUrl) {
        Intent intent = new Intent(activity, WxWithdrawActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("from", from);
        intent.putExtra("type", type);
        intent.putExtra("withdraw_tips", withdrawTips);
        intent.putExtra("need_fields", needFields);
        intent.putExtra("clause", clause);
        intent.putExtra("clause_url", clauseUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_withdraw);
        final Intent intent = getIntent();
        final double amount = intent.getDoubleExtra("amount", 0);
        ((TextView) findViewById(R.id.tv_withdraw_amount)).setText(BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString() + "元");
        String tips = intent.getStringExtra("withdraw_tips");
        ((TextView) findViewById(R.id.tv_withdraw_tips)).setText(TextUtils.isEmpty(tips) ? "" : Html.fromHtml(tips));

        String need = intent.getStringExtra("need_fields");
        if (!TextUtils.isEmpty(need)) {
            // "name,phone" gives two fields; trailing empty parts are dropped, so "a,b," also
            // gives two, while "a,,b" gives an empty middle field.
            needFields = need.split(",");
        }
        LinearLayout fieldLayout = (LinearLayout) findViewById(R.id.layout_need_fields);
        for (String field : needFields) {
            // The field's name doubles as its hint, since no separate label is built.
            EditText editText = new EditText(this);
            editText.setHint(field);
            fieldLayout.addView(editText);
            fieldViews.add(editText);
        }

        TextView clauseText = (TextView) findViewById(R.id.tv_withdraw_clause);
        clauseText.setText(intent.getStringExtra("clause"));
        final String clauseUrl = intent.getStringExtra("clause_url");
        // The clause is clickable only when a link came with it, and the link opens in whatever
        // app handles ACTION_VIEW.
        if (!TextUtils.isEmpty(clauseUrl)) {
            clauseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clauseUrl)));
                }
            });
        }

        findViewById(R.id.btn_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is rebuilt on each click, so a retry after a failure sends the current
                // inputs.
                HashMap<String, String> fields = new HashMap<>();
                fields.put("from", intent.getStringExtra("from"));
                for (int i = 0; i < needFields.length; i++) {
                    // Each value is keyed by its field name. A field named "from" overwrites the
                    // value put above, and a repeated name keeps its last input.
                    fields.put(needFields[i], fieldViews.get(i).getText().toString().trim());
                }
                WithdrawLauncher.withdraw(amount, intent.getStringExtra("type"), null, fields, new WithdrawLauncher.ResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        // Only a successful withdraw closes the screen; after a failure the form
                        // stays so the user can edit and try again.
                        if (success) {
                            finish();
                        }
                    }
                });
            }
        });
    }
}
