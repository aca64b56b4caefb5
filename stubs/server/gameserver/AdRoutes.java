package gameserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Rewards of the ad places and of watched videos, as the stand-in server gives them: each reward
 * is added to the user's coins or balance and told back as the reward dialog's message.
 */
class AdRoutes {

    static void register(GameServer server) {
        // Coins each ad place rewards; 9 is the red-packet rain.
        Map<Integer, Integer> placeCoins = new HashMap<>();
        placeCoins.put(9, 188);
        // The last coin reward, which a watched video multiplies.
        int[] lastReward = {100};

        server.route("/ent/ad/ad_position", form -> {
            Integer coin = placeCoins.get(parseInt(form.get("ad_id")));
            if (coin == null) {
                return GameServer.reply(0, "unknown ad place", null);
            }
            lastReward[0] = coin;
            server.user.coin += coin;
            return GameServer.reply(1, "ok", GameServer.map("message", coinMessage(coin, server.user.coin)));
        });
        server.route("/ent/reward/ad_video_reward", form -> {
            // The video makes the last reward three times as much.
            int extra = lastReward[0] * 2;
            server.user.coin += extra;
            return GameServer.reply(1, "ok", GameServer.map("message", coinMessage(lastReward[0] + extra, server.user.coin)));
        });
        server.route("/ent/reward/lottery_video_reward", form -> {
            server.user.balance = Math.round((server.user.balance + 0.3) * 100) / 100.0;
            return GameServer.reply(1, "ok", GameServer.map("message",
                    "获得<font color='#FF5A00'>0.3</font>元，余额" + server.user.balance + "元"));
        });
    }

    private static String coinMessage(int coin, int total) {
        return "获得<font color='#FF5A00'>" + coin + "</font>金币，共" + total + "金币";
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
