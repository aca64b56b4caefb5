/*
 * Mutable static switches read across the answer page. Any code can reassign them, and the values
 * here are only the starting state.
 */
package ddcg;

/**
 * Switches and texts of the answer page. Every offered feature is on; audit mode is off.
 */
public class AppConfig {
    /**
     * true is the on state the class comment describes.
     */
    public static boolean answerAdEnabled = true;
    /**
     * 0 here is the off state of audit mode.
     */
    public static int auditMode = 0;
    /** "d" hides the continuous-win counter. */
    public static String continuousWinStyle = "s";
    /** Set from the question reply; a non-empty text ends the quiz. */
    public static String endText = "";
    /** "s" shows the like button. */
    public static String favoriteSwitch = "s";
    public static int luckyBoxSwitch = 1;
    public static int luckyPhoneCountSwitch = 1;
    /** 1 or 2 guides a new user to the withdraw page; any other value shows the dialog. */
    public static int noviceExtractType = 1;
    public static int resultDialogType = 0;
    public static int resultPlayMode = 0;
    /** 2 shows the scrolling messages. */
    public static int scrollMsgMode = 2;
}
