/*
 * Holds the tap listener of one highlight. The listener is filled in through the nested Builder
 * rather than set directly.
 */
package ddcg;

import android.view.View;

/**
 * What a guide highlight does when it is tapped.
 */
public class HighlightConfig {
    View.OnClickListener onClickListener;

    public static class Builder {
        /**
         * Each Builder fills one config, and build returns that same instance. Setter calls made
         * after build still change the config already handed out.
         */
        private final HighlightConfig config = new HighlightConfig();

        public Builder setOnClickListener(View.OnClickListener listener) {
            config.onClickListener = listener;
            return this;
        }

        public HighlightConfig build() {
            return config;
        }
    }
}
