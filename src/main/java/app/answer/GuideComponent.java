/*
 * Wraps a ddcg.HighlightConfig in a final field; only the nested Builder can create one, and
 * GuideBuilder passes that config on when it adds a highlight.
 */
package app.answer;

import android.view.View;

import ddcg.HighlightConfig;

/**
 * This page's name for a guide highlight's options, ddcg.HighlightConfig.
 */
public class GuideComponent {
    final HighlightConfig config;

    private GuideComponent(HighlightConfig config) {
        this.config = config;
    }

    public static class Builder {
        private final HighlightConfig.Builder builder = new HighlightConfig.Builder();

        public Builder setOnClickListener(View.OnClickListener listener) {
            builder.setOnClickListener(listener);
            return this;
        }

        public GuideComponent build() {
            return new GuideComponent(builder.build());
        }
    }
}
