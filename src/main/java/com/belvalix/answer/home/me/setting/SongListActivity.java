/*
 * Opens the shared titled layout and shows the liked-songs title in it; this screen has no other
 * content or behaviour of its own.
 */
package com.belvalix.answer.home.me.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;

/** The liked songs screen. */
public class SongListActivity extends AppBoxBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_titled);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.song_list_title);
    }
}
