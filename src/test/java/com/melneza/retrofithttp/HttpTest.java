/*
 * Exercises RetrofitHttpManager and two of its users against the server rule's backend. recorder
 * returns a callback that appends each success string or ApiException to replies, and tests wait
 * on the size of that list. Cases cover form fields from both params overloads, a 404 and an
 * unreachable port. They also cover LotteryInfoLoader filling its static list only on a code-1
 * reply, and HttpMonitorUpLoad sampling into shared preferences.
 */
package com.melneza.retrofithttp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.liquid.box.BaseApplication;
import com.liquid.box.ServerRule;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.melneza.retrofithttp.monitor.HttpMonitorUpLoad;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import app.answer.LotteryInfoLoader;
import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private final List<Object> replies = new ArrayList<>();

    private SimpleCallBack<String> recorder() {
        return new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // Successes must be delivered on the main looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                replies.add(s);
            }

            @Override
            public void onError(ApiException e) {
                replies.add(e);
            }
        };
    }

    @Test
    public void postSendsFormFieldsAndRepliesOnMainThread() {
        // The route joins fields a and b into the reply's msg, with code 1.
        rule.server.route("/echo", form -> GameServer.reply(1, form.get("a") + form.get("b"), null));
        RetrofitHttpManager.post("http://api.example/echo").params("a", "x").params(java.util.Collections.singletonMap("b", "y"))
                .execute(recorder());
        rule.waitFor(() -> !replies.isEmpty());
        // Only msg is pinned, by searching the JSON text for "xy".
        assertTrue(((String) replies.get(0)).contains("\"msg\":\"xy\""));
    }

    @Test
    public void httpErrorAndUnreachableHostEndInOnError() throws Exception {
        RetrofitHttpManager.post("http://api.example/no/such/path").execute(recorder());
        rule.waitFor(() -> replies.size() == 1);
        // No route exists for this path, so the HTTP status reaches onError as the code.
        assertEquals(404, ((ApiException) replies.get(0)).getCode());

        int closedPort;
        // Binds a free port and closes it at once, leaving a port that very likely has no
        // listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The host of the next request is ignored, because the base URL decides where it goes.
        RetrofitHttpManager.setBaseUrl("http://127.0.0.1:" + closedPort);
        RetrofitHttpManager.post("http://api.example/ent/user/login").execute(recorder());
        rule.waitFor(() -> replies.size() == 2);
        // A connection failure ends with code -1.
        assertEquals(-1, ((ApiException) replies.get(1)).getCode());
    }

    @Test
    public void lotteryInfoFillsListOnCodeOneOnly() {
        // Cleared first because the list is static.
        LotteryInfoLoader.lotteryInfoList = null;
        rule.server.route("/ent/reward/lucky_draw_info", form -> GameServer.reply(0, "busy", null));
        LotteryInfoLoader.loadLotteryInfo();
        // settle is used rather than waitFor, because a rejected reply leaves nothing to wait on.
        rule.settle();
        assertNull(LotteryInfoLoader.lotteryInfoList);

        // A fresh server drops the code-0 route, and its own lottery reply carries three entries.
        rule.server.stop();
        rule.server = GameServer.start();
        // The new server has a new port, so the base URL is set again.
        RetrofitHttpManager.setBaseUrl(rule.server.baseUrl());
        LotteryInfoLoader.loadLotteryInfo();
        rule.waitFor(() -> LotteryInfoLoader.lotteryInfoList != null);
        assertEquals(3, LotteryInfoLoader.lotteryInfoList.size());
        assertNotNull(LotteryInfoLoader.lotteryInfoList.get(0).getName());
    }

    @Test
    public void monitorKeepsSampleUnderPathWithSlowMark() {
        HttpMonitorUpLoad monitor = new HttpMonitorUpLoad();
        SharedPreferences prefs = BaseApplication.getContext().getSharedPreferences("file_http_monitor", Context.MODE_PRIVATE);
        // addData does not store every call, so it is repeated up to 2000 times until the key
        // appears.
        for (int i = 0; i < 2000 && !prefs.contains("/ent/a"); i++) {
            monitor.addData(new HttpMonitorUpLoad.Status("http://api.example/ent/a", 200, 3500));
        }
        // Example: status 200 at 3500 ms is stored as "200_3s", while 500 at 2900 ms below gets no
        // mark.
        assertEquals("200_3s", prefs.getString("/ent/a", null));
        for (int i = 0; i < 2000 && !prefs.contains("/ent/b"); i++) {
            monitor.addData(new HttpMonitorUpLoad.Status("http://api.example/ent/b", 500, 2900));
        }
        assertEquals("500", prefs.getString("/ent/b", null));
    }
}
