/*
 * Runs a timed rain of red packet views down the screen and, once the rain ends, loads an ad
 * position and opens an ad dialog. onCreate reads the screen size and builds the interpolators
 * before startRain, because every falling packet needs both. One self-reposting Runnable on the
 * handler spawns a packet per tick and animates it past the bottom edge. When that animation ends,
 * it adds the packet's amount to totalAmount if the packet is lucky, then removes the view.
 */
package com.belvalix.answer.tinyredpacket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.belvalix.answer.R;
import com.belvalix.answer.ad.AdDialogActivity;

import helper.AdIdLoader;
import helper.CommonUtils;

import java.util.Random;

public class RedRainActivity extends AppCompatActivity
{

    private FrameLayout rainContainer;
    /**
     * Counts packets spawned so far. The rain stops only once this exceeds maxSpawnCount, so a
     * limit of 100 spawns 101 packets.
     */
    private int spawnCount;
    //最大降落数量
    private int maxSpawnCount = 100;
    //降落时间
    private int fallDuration = 3000;
    //生成间隔
    private int spawnInterval = 300;
    private int[] screenSize;
    /**
     * Holds three interpolators, and each packet picks one at random so falls differ in pacing.
     */
    private TimeInterpolator[] interpolators;

    /**
     * Created along with the activity on the main thread, so posted runnables run there and may
     * touch views.
     */
    private Handler handler = new Handler();

    private int totalAmount;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_rain_activity);
        screenSize = CommonUtils.getScreenSize(this);
        initInterpolators();
        rainContainer = findViewById(R.id.rl_container);
        startRain();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the rain, so no packet or reward dialog is made for a screen that is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void startRain()
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Checked before incrementing, so counts 0 through 100 each spawn a packet, and at
                // 101 the chain ends without reposting.
                if (spawnCount > maxSpawnCount) {
                    //下雨结束 获取广告位并弹出广告弹窗
                    AdIdLoader.load(9, new AdIdLoader.Callback()
                    {
                        @Override
                        public void onLoaded(String adPos)
                        {
                            AdDialogActivity.startAdDialogActivity(RedRainActivity.this, null, adPos, null, false, "RedRainActivity");
                        }
                    });
                    return;
                }
                spawnCount++;
                final RedPacketView packetView = new RedPacketView(RedRainActivity.this);
                packetView.setAmount(CommonUtils.randomAmount(50));
                rainContainer.addView(packetView);
                packetView.setX(randomX());
                // Falls from 60dp above the top to 60dp below the bottom, so each packet enters
                // and leaves fully off screen.
                ObjectAnimator translateAnimator = ObjectAnimator
                        .ofFloat(packetView, "translationY", -CommonUtils.dp2px(60.0F), screenSize[1] + CommonUtils.dp2px(60.0F));
                translateAnimator.setInterpolator(interpolators[CommonUtils.randomInt(3)]);
                translateAnimator.setDuration(fallDuration);
                translateAnimator.addListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        super.onAnimationEnd(animation);
                        if (packetView.isLucky()) {
                            totalAmount += packetView.getAmount();
                        }
                        rainContainer.removeView(packetView);
                    }
                });
                translateAnimator.start();
                // Reposting this same Runnable keeps a single chain alive: the first packet
                // appears after 300 ms, then one every 300 ms.
                handler.postDelayed(this, spawnInterval);
            }
        }, spawnInterval);
    }

    private float randomX()
    {
        // Keeps a 50dp margin at the right edge. If that is 150px on a 1080px-wide screen, x falls
        // in 0 to 929; a width of 50dp or less makes nextInt throw.
        int maxWidth = (int)(screenSize[0] - CommonUtils.dp2px(50.0F));
        Random random = new Random();
        return random.nextInt(maxWidth);
    }

    private void initInterpolators()
    {
        LinearInterpolator linear = new LinearInterpolator();
        AccelerateInterpolator accelerate = new AccelerateInterpolator();
        AccelerateDecelerateInterpolator accelerateDecelerate = new AccelerateDecelerateInterpolator();
        interpolators = new BaseInterpolator[]{linear, accelerate, accelerateDecelerate};
    }

}
