package gameserver;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The lucky draw's prizes, as the stand-in server sends them; amount is the cash or coins won. */
class LotteryRoutes {

    static final List<Map<String, Object>> PRIZES = Arrays.asList(
            GameServer.map("id", 1, "name", "0.3元", "type", "cash", "amount", 0.3),
            GameServer.map("id", 2, "name", "100金币", "type", "coin", "amount", 100),
            GameServer.map("id", 3, "name", "谢谢参与", "type", "none", "amount", 0));

    static void register(GameServer server) {
        server.route("/ent/reward/lucky_draw_info", form -> GameServer.reply(1, "ok", GameServer.map("info", PRIZES)));
    }
}
