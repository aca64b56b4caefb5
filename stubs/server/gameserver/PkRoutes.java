package gameserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The PK match against the robot: eight songs, the robot's answer to each (its pick and the
 * second it answers at), and the scoring of the user's answers. A right answer scores
 * (10 - seconds taken) * second_score, times last_doubled on the last song; the user wins with
 * more points than the robot.
 */
class PkRoutes {
    private static final int SECOND_SCORE = 2;
    private static final int LAST_DOUBLED = 2;
    private static final int TOTAL_TIME = 10;
    private static final String REWARD = "0.5";
    /** Each song's answers; the first is the right one. */
    private static final String[][] SONGS = {
            {"晴天的约定", "海边的风", "远方的灯"},
            {"小城故事多", "星河漫步", "雨后彩虹"},
            {"山间小路", "城市夜色", "追风少年"},
            {"月光下的歌", "老街时光", "青春不散"},
            {"蓝色海岸", "向日葵", "秋天的信"},
            {"梦里花开", "北方的雪", "南风轻吹"},
            {"时光慢慢走", "初见", "夏夜晚风"},
            {"回家的路", "心愿", "明天会更亮"}
    };
    /** The robot's second of answering, and whether it picks right, per song. */
    private static final int[] ROBOT_TIME = {6, 7, 5, 8, 6, 9, 5, 7};
    private static final boolean[] ROBOT_RIGHT = {true, false, true, true, false, true, false, true};

    /** A question-by-question match: the next song to ask, the scores and the user's run of right answers. */
    private static class Match {
        int next;
        int userScore;
        int robotScore;
        int continueWin;
    }

    static void register(GameServer server) {
        final Map<String, Match> matches = new HashMap<>();
        final Set<String> endedMatches = new HashSet<>();
        server.route("/ent/pk/get_question", form -> {
            Match match = matches.computeIfAbsent(form.getOrDefault("question_id", ""), id -> new Match());
            if (match.next >= SONGS.length) {
                return GameServer.reply(1, "ok", result(match.userScore, match.robotScore));
            }
            Map<String, Object> data = match();
            data.put("question_info", question(match.next));
            data.put("question_count", SONGS.length);
            data.put("total_score", maxScore());
            data.put("total_time", TOTAL_TIME);
            data.put("continue_win", match.continueWin);
            data.put("is_end", 0);
            return GameServer.reply(1, "ok", data);
        });
        server.route("/ent/pk/submit_answer", form -> {
            Match match = matches.computeIfAbsent(form.getOrDefault("question_id", ""), id -> new Match());
            int index = number(form.get("index"));
            if (match.next >= SONGS.length || index != match.next) {
                return GameServer.reply(0, "not the current question", null);
            }
            int score = userScore(index, form.get("answer_id"), number(form.get("cost_time")));
            match.userScore += score;
            match.continueWin = score > 0 ? match.continueWin + 1 : 0;
            match.robotScore += robotScore(index);
            match.next++;
            if (match.next < SONGS.length) {
                return GameServer.reply(1, "ok", GameServer.map("is_end", 0));
            }
            if (match.userScore > match.robotScore) {
                server.user.balance += Double.parseDouble(REWARD);
            }
            return GameServer.reply(1, "ok", result(match.userScore, match.robotScore));
        });
        server.route("/ent/pk/question", form -> {
            Map<String, Object> data = match();
            List<Object> questions = new ArrayList<>();
            for (int i = 0; i < SONGS.length; i++) {
                questions.add(question(i));
            }
            data.put("question_list", questions);
            return GameServer.reply(1, "ok", data);
        });
        server.route("/ent/pk/end", form -> {
            String matchId = form.getOrDefault("match_id", "");
            List<Map<String, Object>> actions;
            try {
                actions = new Gson().fromJson(form.get("action_data"), new TypeToken<List<Map<String, Object>>>() {
                }.getType());
            } catch (RuntimeException e) {
                actions = null;
            }
            if (matchId.isEmpty() || actions == null) {
                return GameServer.reply(0, "no match", null);
            }
            int userScore = 0;
            int robotScore = 0;
            Set<Integer> answered = new HashSet<>();
            for (Map<String, Object> action : actions) {
                int index = number(String.valueOf(action.get("index")));
                if (index >= 0 && index < SONGS.length && answered.add(index)) {
                    userScore += userScore(index, String.valueOf(action.get("answer_id")), number(String.valueOf(action.get("cost_time"))));
                }
            }
            for (int i = 0; i < SONGS.length; i++) {
                robotScore += robotScore(i);
            }
            if (userScore > robotScore && endedMatches.add(matchId)) {
                server.user.balance += Double.parseDouble(REWARD);
            }
            return GameServer.reply(1, "ok", result(userScore, robotScore));
        });
    }

    /** What both versions of the match share: its rules and the robot. */
    private static Map<String, Object> match() {
        return GameServer.map("pk_title", "", "reward", REWARD, "match_name", "猜歌机器人", "match_head", "",
                "second_score", SECOND_SCORE, "last_doubled", LAST_DOUBLED);
    }

    /** Song i with its answers (the right one "green", at position i % 3) and the robot's action. */
    private static Map<String, Object> question(int i) {
        List<Object> answers = new ArrayList<>(Arrays.asList(new Object[3]));
        for (int j = 0; j < 3; j++) {
            answers.set((i + j) % 3, GameServer.map("answer_id", answerId(i, j), "answer_name", SONGS[i][j],
                    "color", j == 0 ? "green" : "red"));
        }
        String robotPick = answerId(i, ROBOT_RIGHT[i] ? 0 : 1);
        return GameServer.map("index", i, "title", "听歌猜歌名", "play_url", "http://service.example/media/pk_" + i + ".mp3",
                "answer_list", answers, "match_action", GameServer.map("his_selected_id", robotPick,
                        "color", ROBOT_RIGHT[i] ? "green" : "red", "cost_time", ROBOT_TIME[i], "score", robotScore(i)));
    }

    private static String answerId(int song, int answer) {
        return "pk" + song + "_" + answer;
    }

    private static int points(int index, int costTime) {
        int points = (TOTAL_TIME - costTime) * SECOND_SCORE;
        return index == SONGS.length - 1 ? points * LAST_DOUBLED : points;
    }

    private static int userScore(int index, String answerId, int costTime) {
        boolean right = answerId(index, 0).equals(answerId);
        return right && costTime >= 0 && costTime <= TOTAL_TIME ? points(index, costTime) : 0;
    }

    private static int robotScore(int index) {
        return ROBOT_RIGHT[index] ? points(index, ROBOT_TIME[index]) : 0;
    }

    private static int maxScore() {
        return (SONGS.length - 1) * SECOND_SCORE * TOTAL_TIME + LAST_DOUBLED * SECOND_SCORE * TOTAL_TIME;
    }

    private static Map<String, Object> result(int userScore, int robotScore) {
        boolean win = userScore > robotScore;
        return GameServer.map("is_end", 1, "win", win ? 1 : 0, "reward", win ? REWARD : "0",
                "user_score", userScore, "match_score", robotScore);
    }

    private static int number(String text) {
        try {
            return (int) Double.parseDouble(text);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
