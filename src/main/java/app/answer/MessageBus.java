package app.answer;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus under the names this package uses.
 */
public class MessageBus {

    public static EventBus getDefault() {
        return ddcg.MessageBus.getDefault();
    }

    public static EventBus getInstance() {
        return ddcg.MessageBus.getDefault();
    }
}
