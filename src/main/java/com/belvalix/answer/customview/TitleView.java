/*
 * Shows the account's coin in a padded title row and keeps it in step with AccountManager. The
 * view listens while it is attached, and the constructor, refresh() and both listener callbacks
 * all go through showCoin. setCanUpdateCoin(false) freezes the number: updates that arrive while
 * it is frozen are dropped, not queued, so unfreezing shows nothing new until the next refresh or
 * callback.
 */
package com.belvalix.answer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalix.answer.R;

import ddcg.AccountManager;

/**
 * The answer page's title bar with the account's coin. While an answer is being judged the coin
 * stays as it was, so that it changes only once the result has been taken.
 */
public class TitleView extends LinearLayout implements AccountManager.AccountStateListener {

    private final TextView coinText;
    /**
     * True by default, so the coin shows from construction on; false turns showCoin into a no-op.
     */
    private boolean canUpdateCoin = true;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp in pixels: at a density of 3 this is 36 pixels on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        inflate(context, R.layout.view_title, this);
        coinText = findViewById(R.id.coin_tv_et);
        // Fills in the cached coin at once, before any server reply arrives.
        showCoin();
    }

    /** Shows the coin now and asks the server for it again; the new value shows when it arrives. */
    public void refresh() {
        showCoin();
        AccountManager.getInstance().refresh();
    }

    public void setCanUpdateCoin(boolean canUpdateCoin) {
        // Only stores the flag; setting it back to true doesn't redraw, so call refresh() to show
        // the current coin.
        this.canUpdateCoin = canUpdateCoin;
    }

    private void showCoin() {
        if (canUpdateCoin) {
            coinText.setText(String.valueOf(AccountManager.getInstance().getCoin()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed on detach, so callbacks stop once the view
        // leaves the window.
        AccountManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AccountManager.getInstance().removeListener(this);
    }

    @Override
    public void accountStateChange() {
        showCoin();
    }

    @Override
    public void updateAccountInfo() {
        showCoin();
    }
}
