/*
 * A TextView sized and styled as a packet that is its own click listener. setAmount stores the
 * amount and shows it as the text. A tap sets lucky, swaps to the opened background and shows the
 * amount with a plus sign. Nothing sets lucky back to false, so a caught packet stays caught.
 */
package com.belvalix.answer.tinyredpacket;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalix.answer.R;

/**
 * A falling red packet that shows its amount. A tap catches it: it turns lucky and shows opened.
 */
public class RedPacketView extends TextView implements View.OnClickListener {
    private int amount;
    private boolean lucky;

    public RedPacketView(Context context) {
        super(context);
        // 50dp wide and 60dp high, the strip and the distance RedRainActivity leaves for it.
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (50 * density), (int) (60 * density)));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.red_packet);
        setOnClickListener(this);
    }

    public void setAmount(int amount) {
        this.amount = amount;
        setText(String.valueOf(amount));
    }

    public int getAmount() {
        return amount;
    }

    public boolean isLucky() {
        return lucky;
    }

    @Override
    public void onClick(View v) {
        // A second tap repeats the same changes; lucky stays true.
        lucky = true;
        setBackgroundResource(R.drawable.red_packet_open);
        setTextColor(Color.parseColor("#B71C1C"));
        setText("+" + amount);
    }
}
