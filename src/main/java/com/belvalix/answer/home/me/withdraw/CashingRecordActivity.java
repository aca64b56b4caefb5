/*
 * Opens the shared titled layout and shows the withdraw-records title in it; this screen has no
 * other content or behaviour of its own.
 */
package com.belvalix.answer.home.me.withdraw;

import android.os.Bundle;
import android.widget.TextView;

import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;

/** The withdraw records screen. */
public class CashingRecordActivity extends AppBoxBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.cashing_record_title);
    }
}
