package gameserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The personal page's paths: the withdraw denominations with their rules, the withdraw, coin to
 * cash and the lucky draw of the reward levels. Kept per server: the once-only denominations
 * already taken and the reward progress already drawn.
 */
class PersonalRoutes {
    /** Coins worth one yuan, as AccountRoutes sends it. */
    private static final int COIN_RATE = 100000;
    /** Each reward level fills one step per this many coins times the level, up to MAX_PROGRESS. */
    private static final int COIN_STEP = 1000;
    private static final int MAX_PROGRESS = 10;
    private static final String[] REWARD_LEVELS = {"1", "2", "3"};
    /** What the form of a denomination above 1 yuan must hold. */
    private static final String NEED_FIELDS = "真实姓名,手机号";

    /** A denomination: its amount, the right answers it needs, whether it can be taken once only. */
    private static class Denomination {
        final double amount;
        final int needLevel;
        final boolean once;

        Denomination(double amount, int needLevel, boolean once) {
            this.amount = amount;
            this.needLevel = needLevel;
            this.once = once;
        }
    }

    private static final Denomination[] DENOMINATIONS = {
            new Denomination(0.3, 0, true),
            new Denomination(1, 0, false),
            new Denomination(5, 0, false),
            new Denomination(20, 100, false)};

    private final GameServer server;
    private final Set<Double> withdrawn = new HashSet<>();
    private final Map<String, Integer> drawn = new HashMap<>();
    private final Random random = new Random();

    private PersonalRoutes(GameServer server) {
        this.server = server;
    }

    static void register(GameServer server) {
        final PersonalRoutes routes = new PersonalRoutes(server);
        server.route("/ent/behaviors/extract_cash_denomination", routes::denominations);
        server.route("/ent/behaviors/extract_cash", routes::withdraw);
        server.route("/ent/behaviors/coin_exchange", routes::coinExchange);
        server.route("/ent/reward/lucky_draw", routes::luckyDraw);
    }

    private boolean loggedIn(Map<String, String> form) {
        return server.user.login && server.user.yid.equals(form.get("yid"));
    }

    private Object denominations(Map<String, String> form) {
        boolean login = loggedIn(form);
        double balance = login ? server.user.balance : 0;
        int coin = login ? server.user.coin : 0;
        boolean onlyExtractable = "1".equals(form.get("is_extract"));
        int gameLevel = server.user.gameLevel;
        List<Object> cashs = new ArrayList<>();
        for (Denomination d : DENOMINATIONS) {
            boolean taken = d.once && withdrawn.contains(d.amount);
            String flag = "";
            String reject = "";
            if (!taken && gameLevel < d.needLevel) {
                flag = "login";
                reject = "再猜对" + (d.needLevel - gameLevel) + "首歌即可提现" + amountText(d.amount);
            } else if (!taken && balance < d.amount && balance + (double) coin / COIN_RATE >= d.amount) {
                flag = "balance";
                reject = "把金币兑换成余额后即可提现" + amountText(d.amount);
            }
            if (onlyExtractable && (taken || !flag.isEmpty() || balance < d.amount)) {
                continue;
            }
            String needFields = d.amount > 1 ? NEED_FIELDS : "";
            cashs.add(GameServer.map("denomination", d.amount, "status", taken ? "-2" : "0",
                    "desc", d.once ? "新人专享，秒到账，仅可提现一次" : "提现" + amountText(d.amount) + "到微信，1-3个工作日到账",
                    "type", "wx", "box_tx_type", d.once ? "new_user" : "normal", "extract_type", "wx",
                    "reject_flag", flag, "reject_desc", reject, "game_level", gameLevel,
                    "withdraw_tips", "请填写本人真实信息，提现将在1-3个工作日内到账",
                    "need_fields", needFields, "mutable_fields", needFields,
                    "clause", "提现即表示同意《提现服务协议》", "clause_url", "http://service.example/clause"));
        }
        List<Object> rewards = new ArrayList<>();
        for (String level : REWARD_LEVELS) {
            int progress = progress(level, coin);
            rewards.add(GameServer.map("level", level, "progress", progress,
                    "secend_progress", Math.min(progress, drawn.getOrDefault(level, 0))));
        }
        return GameServer.reply(1, "ok", GameServer.map("extract_cashs", cashs, "reward_info", rewards,
                "notice", "提现将在<font color='#FA6400'>1-3个工作日</font>内到账",
                "check_code_desc", login && server.user.banned ? "您的账号存在异常，" : ""));
    }

    private Object withdraw(Map<String, String> form) {
        if (!loggedIn(form)) {
            return GameServer.reply(-1, "请先登录", null);
        }
        if (server.user.banned) {
            return GameServer.reply(0, "账号异常，暂不能提现", null);
        }
        Denomination d = find(form.get("amount"));
        if (d == null) {
            return GameServer.reply(0, "没有这个提现档位", null);
        }
        if (d.once && withdrawn.contains(d.amount)) {
            return GameServer.reply(0, "已提现", null);
        }
        if (server.user.gameLevel < d.needLevel) {
            return GameServer.reply(0, "再猜对" + (d.needLevel - server.user.gameLevel) + "首歌即可提现", null);
        }
        if (d.amount > server.user.balance) {
            return GameServer.reply(0, "余额不足", null);
        }
        if (d.amount > 1) {
            for (String field : NEED_FIELDS.split(",")) {
                String value = form.get(field);
                if (value == null || value.trim().isEmpty()) {
                    return GameServer.reply(0, "请填写" + field, null);
                }
            }
        }
        server.user.balance = round(server.user.balance - d.amount);
        if (d.once) {
            withdrawn.add(d.amount);
        }
        return GameServer.reply(1, "提现成功", GameServer.map("balance", server.user.balance));
    }

    private Object coinExchange(Map<String, String> form) {
        if (!loggedIn(form)) {
            return GameServer.reply(-1, "请先登录", null);
        }
        // Whole cents only; the coins left over stay.
        int cents = (int) ((long) server.user.coin * 100 / COIN_RATE);
        if (cents == 0) {
            return GameServer.reply(0, "金币不足，暂不能兑换", null);
        }
        server.user.coin -= cents * COIN_RATE / 100;
        server.user.balance = round(server.user.balance + cents / 100.0);
        return GameServer.reply(1, "兑换成功", GameServer.map("coin", server.user.coin, "balance", server.user.balance));
    }

    private Object luckyDraw(Map<String, String> form) {
        if (!loggedIn(form)) {
            return GameServer.reply(-1, "请先登录", null);
        }
        String level = form.get("level");
        int progress = progress(level, server.user.coin);
        if (progress <= drawn.getOrDefault(level, 0)) {
            return GameServer.reply(0, "暂无抽奖机会，继续猜歌攒进度吧", null);
        }
        drawn.put(level, progress);
        Map<String, Object> prize = LotteryRoutes.PRIZES.get(random.nextInt(LotteryRoutes.PRIZES.size()));
        if ("cash".equals(prize.get("type"))) {
            server.user.balance = round(server.user.balance + ((Number) prize.get("amount")).doubleValue());
        } else if ("coin".equals(prize.get("type"))) {
            server.user.coin += ((Number) prize.get("amount")).intValue();
        }
        return GameServer.reply(1, "ok", prize);
    }

    /** A reward level's progress from the coins; an unknown level has none. */
    private static int progress(String level, int coin) {
        for (int i = 0; i < REWARD_LEVELS.length; i++) {
            if (REWARD_LEVELS[i].equals(level)) {
                return Math.min(MAX_PROGRESS, coin / (COIN_STEP * (i + 1)));
            }
        }
        return 0;
    }

    private static Denomination find(String amount) {
        try {
            double value = Double.parseDouble(amount);
            for (Denomination d : DENOMINATIONS) {
                if (d.amount == value) {
                    return d;
                }
            }
        } catch (Exception e) {
            // not a number: no such denomination
        }
        return null;
    }

    private static String amountText(double amount) {
        return BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString() + "元";
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
