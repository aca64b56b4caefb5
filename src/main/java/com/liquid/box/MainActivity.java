/*
 * Hosts two pages in a ViewPager, the answer page at position 0 and the personal page at 1, with a
 * tab button for each and an EventBus subscription that lets other code switch pages. PAGES gives
 * each position a string key, and its size sets the page count. Registering in onCreate is paired
 * with unregistering in onDestroy, so the bus stops delivering to a destroyed activity.
 */
package com.liquid.box;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvalix.answer.home.answer.AnswerFragment;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Arrays;
import java.util.List;

import app.answer.PersonalFragment;

/** The start: the answer page and the personal page in a ViewPager, with a tab button each. */
public class MainActivity extends AppCompatActivity {

    private static final List<String> PAGES = Arrays.asList("key_answer_page", "key_my_page");
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.view_pager);
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older behaviour of reporting page visibility
        // through setUserVisibleHint instead of capping each page's lifecycle.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new AnswerFragment() : new PersonalFragment();
            }

            @Override
            public int getCount() {
                return PAGES.size();
            }
        });
        findViewById(R.id.tab_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        findViewById(R.id.tab_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Example: MessageEvent(2, "key_my_page") moves to index 1; an unknown key or any other
        // code is ignored.
        if (event.code == 2 && PAGES.contains(event.msg)) {
            viewPager.setCurrentItem(PAGES.indexOf(event.msg));
        }
    }
}
