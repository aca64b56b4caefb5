/*
 * Static switches shared by every page; because the class extends ddcg.AppConfig, the inherited
 * static fields can also be read through this class's name, and a write to any of them is seen by
 * every reader.
 */
package app.answer;

/**
 * The older pages' switches. The values both answer pages read (endText, favoriteSwitch,
 * luckyBoxSwitch) are ddcg.AppConfig's own fields.
 */
public class AppConfig extends ddcg.AppConfig {
    public static int answerPlayMode = 0;
    public static boolean bannerAdEnabled = true;
    /** The level a user reaches next, shown in the withdraw guide. */
    public static int currentLevel = 1;
    /** "s" shows the song list button. */
    public static String likeMusicRule = "s";
    public static int reviewMode = 0;
    /** 1 uses the newer answer row style. */
    public static int uiFlag = 1;
}
