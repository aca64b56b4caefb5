/*
 * Tests three static helpers in isolation under Robolectric: the ClickUtils.isFastClick debounce
 * timed with Robolectric's clock, where RichTextBuilder.build places its spans, and how
 * TimeUtils.formatCountdown formats seconds.
 */
package app.answer;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void fastClickIsRefusedInsideItsWindowAndTakenAfter() {
        int id = 4711;
        assertFalse(ClickUtils.isFastClick(id));
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertTrue(ClickUtils.isFastClick(id));
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        assertFalse(ClickUtils.isFastClick(id));
    }

    @Test
    public void richTextStylesExactlyTheGivenPieces() {
        List<RichTextBuilder.TextStyle> styles = new ArrayList<>();
        styles.add(new RichTextBuilder.TextStyle("12", 60, Color.RED, true));
        styles.add(new RichTextBuilder.TextStyle("元", 30, Color.BLUE, false));
        styles.add(new RichTextBuilder.TextStyle("absent", 30, Color.BLUE, true));
        Spanned text = (Spanned) RichTextBuilder.build(RuntimeEnvironment.getApplication(), "再答对12题可得1元", styles);

        Object[] spans = text.getSpans(0, text.length(), Object.class);
        assertEquals(5, spans.length);
        AbsoluteSizeSpan[] sizes = text.getSpans(3, 5, AbsoluteSizeSpan.class);
        assertEquals(1, sizes.length);
        assertEquals(60, sizes[0].getSize());
        assertEquals(3, text.getSpanStart(sizes[0]));
        assertEquals(5, text.getSpanEnd(sizes[0]));
        assertEquals(Color.RED, text.getSpans(3, 5, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Typeface.BOLD, text.getSpans(3, 5, StyleSpan.class)[0].getStyle());
        assertEquals(Color.BLUE, text.getSpans(9, 10, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(0, text.getSpans(9, 10, StyleSpan.class).length);
        // Nothing before the first match is styled.
        assertEquals(0, text.getSpans(0, 3, Object.class).length);
    }

    @Test
    public void countdownFormat() {
        assertEquals("00:00:00", TimeUtils.formatCountdown(0));
        assertEquals("00:00:45", TimeUtils.formatCountdown(45));
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, and each field is padded to two digits.
        assertEquals("01:02:05", TimeUtils.formatCountdown(3725));
    }
}
