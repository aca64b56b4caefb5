package gameserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The lucky boxes as the stand-in server keeps them: their list, and opening a ready one. */
class BoxRoutes {

    /** Box and prize pictures: the app's own placeholder art. */
    static final String ICON = "android.resource://com.liquid.box/drawable/box_icon_placeholder";

    /** status: 1 locked, 2 ready; action of a ready box: 0 open here, 1 go withdraw, 2 open-box dialog. */
    private static class Box {
        final String level;
        final String title;
        final String desc;
        final String button;
        final int status;
        final int action;
        final String tips;
        final long expireAt;
        final int reward;
        boolean opened;

        Box(String level, String title, String desc, String button, int status, int action, String tips,
                long expireAt, int reward) {
            this.level = level;
            this.title = title;
            this.desc = desc;
            this.button = button;
            this.status = status;
            this.action = action;
            this.tips = tips;
            this.expireAt = expireAt;
            this.reward = reward;
        }

        boolean expired() {
            return expireAt > 0 && System.currentTimeMillis() >= expireAt;
        }

        Map<String, Object> toJson() {
            boolean closed = opened || expired();
            long left = expireAt > 0 && !closed ? (expireAt - System.currentTimeMillis()) / 1000 : 0;
            return GameServer.map("box_level", level, "box_icon", ICON, "top_desc", title,
                    "bottom_desc", opened ? "宝箱已打开" : expired() ? "抽奖已过期" : desc,
                    "button_desc", opened ? "已打开" : expired() ? "已过期" : button,
                    "button_status", closed ? 0 : status, "button_action", action,
                    "button_mark", closed || status != 2 ? 0 : 1, "expire_time", left, "tips", tips,
                    "lucky_box_icon", Arrays.asList(
                            GameServer.map("icon", ICON, "desc", reward + "金币"),
                            GameServer.map("icon", ICON, "desc", "0.3元现金")));
        }
    }

    static void register(final GameServer server) {
        long now = System.currentTimeMillis();
        final List<Box> boxes = new ArrayList<>(Arrays.asList(
                new Box("1", "青铜宝箱", "", "", 2, 0, "", 0, 50),
                new Box("2", "白银宝箱", "答对10题解锁", "未解锁", 1, 0, "再答对10题即可解锁白银宝箱", 0, 100),
                new Box("3", "黄金宝箱", "最高可得<font color='#DA3F3F'>1元</font>", "开宝箱", 2, 0, "", now + 90_000, 200),
                new Box("4", "钻石宝箱", "答对下一题开启", "去开启", 2, 2, "", 0, 500),
                new Box("5", "提现宝箱", "奖励已到账，可去提现", "去提现", 2, 1, "", 0, 0),
                new Box("6", "限时宝箱", "", "", 2, 0, "", now - 1, 300)));
        boxes.get(0).opened = true;

        server.route("/ent/reward/lucky_box_info", form -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Box box : boxes) {
                list.add(box.toJson());
            }
            return GameServer.reply(1, "ok", GameServer.map("lucky_list", list));
        });
        server.route("/ent/reward/lucky_box", form -> {
            for (Box box : boxes) {
                if (box.level.equals(form.get("level")) && box.status == 2 && box.action == 0
                        && !box.opened && !box.expired()) {
                    box.opened = true;
                    server.user.coin += box.reward;
                    return GameServer.reply(1, "ok", GameServer.map("reward_type", "coin",
                            "reward_num", box.reward + "金币", "reward_desc", "已存入你的金币账户"));
                }
            }
            return GameServer.reply(0, "宝箱不能开启", null);
        });
    }
}
