/*
 * Checks the red-packet rain screen with the Choreographer paused, so animation frames run only
 * when passTime advances the main looper clock. The first test catches the first spawned packet
 * and checks that its amount lands in the activity's totalAmount after its fall. It then lets the
 * rain run out and waits for the server's reward reply, which starts AdDialogActivity with the
 * coin message. The second test destroys the activity after the first spawn and checks that no
 * more packets are added.
 */
package com.belvalix.answer.tinyredpacket;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.belvalix.answer.R;
import com.belvalix.answer.ad.AdDialogActivity;
import com.liquid.box.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RedRainActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** Moves the clock on a frame at a time, so frames run between messages as on a device. */
    private static void passTime(long millis) {
        // Example: 40 ms goes as steps of 16, 16 and 8. The last step is trimmed so the total
        // equals millis exactly.
        for (long left = millis; left > 0; left -= 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, left)));
        }
    }

    @Test
    public void rainCountsCaughtPacketsThenOpensTheRewardDialog() {
        // Frames wait for the clock, so each packet falls for its 3 s.
        ShadowChoreographer.setPaused(true);
        RedRainActivity activity = Robolectric.buildActivity(RedRainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedRainActivity.class)).setup().get();
        ViewGroup container = activity.findViewById(R.id.rl_container);
        passTime(300);
        // After 300 ms exactly one packet has spawned.
        assertEquals(1, container.getChildCount());
        RedPacketView packet = (RedPacketView) container.getChildAt(0);
        packet.performClick();
        assertTrue(packet.isLucky());

        // The caught packet lands after its 3 s fall; by then ten more have spawned.
        passTime(3600);
        // totalAmount is private and read by reflection. It must equal the amount of the one
        // caught packet.
        assertEquals(packet.getAmount(), (int) ReflectionHelpers.getField(activity, "totalAmount"));
        assertTrue(container.getChildCount() >= 9);
        // No activity has started yet, because the rain is still running.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // The coin count before the reward, so the server's addition of 188 can be checked.
        int coin = rule.server.user.coin;
        passTime(30000);
        // Frames wait for the clock, so it moves on while the reply is awaited.
        rule.waitFor(() -> {
            passTime(20);
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(coin + 188, rule.server.user.coin);
        // The message embeds the coin total read back from the server after the reward was added.
        assertEquals("获得<font color='#FF5A00'>188</font>金币，共" + rule.server.user.coin + "金币",
                dialog.getStringExtra("strMessageInfo"));
        assertEquals("RedRainActivity", dialog.getStringExtra("from"));
    }

    @Test
    public void leavingStopsTheRain() {
        ShadowChoreographer.setPaused(true);
        ActivityController<RedRainActivity> controller = Robolectric.buildActivity(RedRainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedRainActivity.class)).setup();
        ViewGroup container = controller.get().findViewById(R.id.rl_container);
        passTime(300);
        // Stopping the activity here must halt spawning.
        controller.pause().stop().destroy();
        passTime(1000);
        // Still only the packet that spawned before destroy, so the 1000 ms that follow added
        // none.
        assertEquals(1, container.getChildCount());
    }
}
