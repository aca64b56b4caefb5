/*
 * Posts a MessageEvent carrying the page key on the default EventBus; whatever subscribes to it
 * does the switch, and with no subscriber nothing changes.
 */
package app.answer;

import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Switches the main screen to the page with the given key ("key_answer_page", "key_my_page").
 */
public class PageNavigator {

    public static void navigateTo(String pageKey) {
        EventBus.getDefault().post(new MessageEvent(2, pageKey));
    }
}
