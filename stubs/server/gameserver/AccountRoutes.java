package gameserver;

/** Sign-in and the account, as the stand-in server keeps them. */
class AccountRoutes {

    private static int users;

    static void register(final GameServer server) {
        server.route("/ent/user/login", form -> {
            server.user.yid = "u" + (++users);
            server.user.login = true;
            return GameServer.reply(1, "ok", info(server.user));
        });
        server.route("/ent/user/info", form -> server.user.login && server.user.yid.equals(form.get("yid"))
                ? GameServer.reply(1, "ok", info(server.user))
                : GameServer.reply(-1, "未登录", null));
    }

    static Object info(GameServer.User user) {
        return GameServer.map("yid", user.yid, "coin", user.coin, "balance", user.balance,
                "avatar", user.avatar, "is_banned", user.banned, "coin_rate", 100000);
    }
}
