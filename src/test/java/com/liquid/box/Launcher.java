/*
 * Runs one activity of the app end to end under native graphics on a 360 by 720 dp xhdpi screen.
 * The activity class comes from the activity system property and string extras from the extras
 * property, defaulting to MainActivity with no extras. Once server traffic settles, it draws the
 * decor view 31 times with 50 ms of clock between draws. It then walks the view tree and every
 * showing dialog for visible text, and saves the last frame as a PNG.
 */
package com.liquid.box;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as a phone would, with Robolectric as the host: the game server stand-in
 * on loopback, the base-URL setting pointing at it and media that plays are the host's part.
 * Then it prints the screen's visible text, with that of each dialog shown over it, and writes
 * the activity's window to target/screen.png.
 * Run: mvn -q test -Dtest=Launcher [-Dactivity=class.Name] [-Dextras=key=value,key2=value2]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Launcher {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The cast is unchecked, and an unknown class name throws ClassNotFoundException, which
        // fails the run.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(
                System.getProperty("activity", MainActivity.class.getName()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Example: -Dextras=a=1,b gives extra a as "1" and b as "". The split limit of 2 keeps any
        // later '=' in the value, so c=x=y gives "x=y". All extras are strings.
        for (String pair : System.getProperty("extras", "").split(",")) {
            // An empty property splits to one empty string, which this check skips, as it does for
            // doubled commas.
            if (!pair.isEmpty()) {
                String[] keyValue = pair.split("=", 2);
                intent.putExtra(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Waits until the server has gone quiet, so the screen shows loaded data before it is
        // drawn.
        rule.settle();

        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view, so setup must have run first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // mAttachInfo and mDrawingTime are hidden framework fields reached by reflection. Drawing
        // reads the frame time from there, so setting it per frame moves animations forward.
        Object attachInfo = field(View.class, "mAttachInfo").get(root);
        Field drawingTime = field(attachInfo.getClass(), "mDrawingTime");
        for (int frame = 0; frame <= 30; frame++) {
            // the display's frames, each at its own time, so that layout animations run to their end
            drawingTime.setLong(attachInfo, SystemClock.uptimeMillis());
            // Each draw starts from a white background, so the PNG holds only the last frame.
            bitmap.eraseColor(Color.WHITE);
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        StringBuilder text = new StringBuilder();
        collect(root, text);
        // Dismissed dialogs stay in the shown list, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                text.append("[dialog]\n");
                collect(dialog.getWindow().getDecorView(), text);
            }
        }
        System.out.println(text);
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    /**
     * The field must be declared on that exact class, not on a superclass, and is made accessible
     * even when private.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void collect(View view, StringBuilder text) {
        // isShown fails if this view or any ancestor is not visible, which prunes whole hidden
        // subtrees.
        if (!view.isShown()) {
            return;
        }
        // Text is taken only when it is non-empty and some part of the view lies on screen.
        // Children are still walked either way.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
