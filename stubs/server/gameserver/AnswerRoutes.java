package gameserver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The answer page's questions, likes and invites, as the stand-in server keeps them: a music
 * question, a video question, two more music questions, then none (-404). An answer sent to a
 * question moves on past it; a right one gives coins and counts towards the level and the streak
 * of right answers, a wrong one is masked when the question is served again to revive. The first
 * reply after the second and the third right answer brings that level's notices.
 */
class AnswerRoutes {

    static final int REWARD_COIN = 50;
    static final String INVITE_CODE = "CG2024";

    private static class Question {
        final String id;
        final String musicId;
        final String title;
        final String url;
        final boolean video;
        final List<String> answers;
        final int right;

        Question(String id, String musicId, String title, String url, boolean video, int right, String... answers) {
            this.id = id;
            this.musicId = musicId;
            this.title = title;
            this.url = url;
            this.video = video;
            this.right = right;
            this.answers = Arrays.asList(answers);
        }

        String answerId(int index) {
            return id + "_" + (index + 1);
        }
    }

    static void register(final GameServer server) {
        final List<Question> questions = Arrays.asList(
                new Question("101", "m101", "听前奏，这首歌叫什么？", "http://service.example/music/101.mp3", false, 1,
                        "晴天", "稻香", "七里香"),
                new Question("102", "m102", "看片段，这首歌叫什么？", "http://service.example/video/102.mp4", true, 0,
                        "后来", "知足", "倔强"),
                new Question("103", "m103", "听副歌，这首歌叫什么？", "http://service.example/music/103.mp3", false, 1,
                        "小幸运", "告白气球", "演员"),
                new Question("104", "m104", "听高潮，这首歌叫什么？", "http://service.example/music/104.mp3", false, 0,
                        "平凡之路", "成都", "南山南"));
        final Map<String, Integer> likes = new HashMap<>();
        // The wrong answer last given to each question.
        final Map<String, String> wrong = new HashMap<>();
        // next: the first question not yet answered; streak: right answers in a row; the level whose notices were sent.
        final int[] state = new int[3];

        server.route("/ent/game/get_question", form -> {
            Question question = null;
            if ("1".equals(form.get("is_relive"))) {
                for (Question q : questions) {
                    if (q.id.equals(form.get("question_id"))) {
                        question = q;
                    }
                }
            } else if (state[0] < questions.size()) {
                question = questions.get(state[0]);
            }
            if (question == null) {
                return GameServer.reply(-404, "今日题目已答完", null);
            }
            Object[] answers = new Object[question.answers.size()];
            for (int i = 0; i < answers.length; i++) {
                answers[i] = GameServer.map("answer_id", question.answerId(i), "answer_name", question.answers.get(i),
                        "wrong_mask", question.answerId(i).equals(wrong.get(question.id)) ? 1 : 0);
            }
            int level = server.user.gameLevel;
            // From the second right answer on, each one is a piece of the lucky phone.
            int pieces = Math.max(0, level - 1);
            boolean fresh = level > state[2];
            state[2] = level;
            return GameServer.reply(1, "ok", GameServer.map(
                    "question_id", question.id, "music_id", question.musicId, "title", question.title,
                    "play_url", question.url, "video_url", question.video ? question.url : null,
                    "show_video", question.video ? 1 : 0, "right_answer", question.answerId(question.right),
                    "answer_list", answers, "like", likes.getOrDefault(question.musicId, 0),
                    "game_level", server.user.gameLevel, "total_game_count", questions.indexOf(question) + 1, "continuous_win", String.valueOf(state[1]),
                    "continuous_content", "连续答对 <font color='#E65F16'>3</font> 首，额外得 100 金币",
                    "invite_rule", 1, "invite_url", "http://service.example/invite",
                    "invite_data", GameServer.map("task_status", 0),
                    "show_scroll_msg", true, "scroll_msg_list", Arrays.asList("用户**8 刚刚提现了 0.3 元", "用户**2 连对 10 首"),
                    // The first right answer opens the new user's withdrawal.
                    "show_novice_draw", level == 1 ? 1 : 0,
                    "evaluation_rule", fresh && level == 2 ? 1 : 0, "show_friend", fresh && level == 2 ? 1 : 0,
                    "lucky_phone", pieces > 0, "lucky_phone_count", pieces,
                    "show_lucky_phone_window", fresh && level == 3, "lucky_phone_bg", BoxRoutes.ICON,
                    "lucky_phone_msg", "已集齐 " + pieces + " 块幸运手机碎片，继续猜歌赢手机",
                    "show_big_extract_notice", fresh && level == 3 ? 1 : 0,
                    "big_extract_notice_msg", "猜对 <font color='#FA6400'>100</font> 首歌即可提现 20 元", "big_extract_notice_btn", "继续猜歌",
                    "show_novice_extract", fresh && level == 3 ? 1 : 0));
        });
        server.route("/ent/game/submit_answer", form -> {
            for (int i = 0; i < questions.size(); i++) {
                Question question = questions.get(i);
                if (question.id.equals(form.get("question_id"))) {
                    boolean right = question.answerId(question.right).equals(form.get("answer_id"));
                    if (right) {
                        server.user.coin += REWARD_COIN;
                        server.user.gameLevel++;
                        state[1]++;
                    } else {
                        state[1] = 0;
                        wrong.put(question.id, form.get("answer_id"));
                    }
                    state[0] = Math.max(state[0], i + 1);
                    return GameServer.reply(1, "ok", GameServer.map("is_right", right ? 1 : 0,
                            "reward_coin", right ? REWARD_COIN : 0));
                }
            }
            return GameServer.reply(-1, "题目不存在", null);
        });
        server.route("/ent/behaviors/like_music", form -> {
            String status = form.get("status");
            if (form.get("music_id") == null || !("0".equals(status) || "1".equals(status))) {
                return GameServer.reply(-1, "参数错误", null);
            }
            likes.put(form.get("music_id"), Integer.parseInt(status));
            return GameServer.reply(1, "ok", null);
        });
        server.route("/ent/behaviors/config", form -> GameServer.reply(1, "ok",
                GameServer.map("end_text", "今天的歌都猜完啦，<br/>明天再来吧～")));
        server.route("/ent/invite/share_user_submit", form -> INVITE_CODE.equals(form.get("invite_code"))
                ? GameServer.reply(1, "ok", GameServer.map("inviter_head", "", "inviter_nickname", "小鹿",
                        "invite_reward", "0.5", "need_level", 3))
                : GameServer.reply(-1, "邀请码无效", null));
        server.route("/ent/invite/invite_data", form -> GameServer.reply(1, "ok", GameServer.map(
                "invite_rule", 1, "invite_url", "http://service.example/invite", "invite_data", GameServer.map("task_status", 0))));
        server.route("/ent/reward/lucky_day_info", form -> GameServer.reply(1, "ok", GameServer.map(
                "title", "今日幸运奖", "luck_list", Arrays.asList(
                        GameServer.map("name", "连对 3 首", "reward", "100 金币"),
                        GameServer.map("name", "猜对 " + server.user.gameLevel + " 首", "reward", server.user.gameLevel * 10 + " 金币")))));
    }
}
