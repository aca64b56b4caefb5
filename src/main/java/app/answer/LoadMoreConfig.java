/*
 * Holds the three layout resource ids the load-more footer inflates, for the loading, failed and
 * finished states. builder() returns a builder already filled with the defaults, and the private
 * constructor replaces any zero id with its default. A built config therefore falls back to the
 * default layouts for anything left unset.
 */
package app.answer;

import androidx.annotation.NonNull;

import com.liquid.box.R;

public class LoadMoreConfig {

    /**
     * These fields are package-private, and LoadMoreAdapter reads them when it inflates footer
     * views.
     */
    int loadingLayout;

    int failedLayout;

    int finishLayout;

    private static int defaultLoadingLayout = R.layout.auto_loadmore_loading;
    private static int defaultFailedLayout = R.layout.auto_loadmore_load_failed;
    private static int defaultFinishLayout = R.layout.auto_loadmore_load_finish;

    private LoadMoreConfig(@NonNull LoadMoreConfigBuilder builder) {
        // Zero is not a valid Android resource id, so a zero here counts as unset and the default
        // is used instead.
        if (builder.loadingLayout != 0) {
            this.loadingLayout = builder.loadingLayout;
        } else {
            this.loadingLayout = defaultLoadingLayout;
        }

        if (builder.failedLayout != 0) {
            this.failedLayout = builder.failedLayout;
        } else {
            this.failedLayout = defaultFailedLayout;
        }

        if (builder.finishLayout != 0) {
            this.finishLayout = builder.finishLayout;
        } else {
            this.finishLayout = defaultFinishLayout;
        }
    }


    /**
     * Because the builder starts from the defaults, calling build() with no changes gives the
     * three default layouts.
     */
    static LoadMoreConfigBuilder builder() {
        LoadMoreConfigBuilder configBuilder = new LoadMoreConfigBuilder();
        configBuilder.finishLayout = defaultFinishLayout;
        configBuilder.loadingLayout = defaultLoadingLayout;
        configBuilder.failedLayout = defaultFailedLayout;

        return configBuilder;
    }

    public static class LoadMoreConfigBuilder {
        private int loadingLayout;
        private int failedLayout;
        private int finishLayout;

        public LoadMoreConfig build() {
            return new LoadMoreConfig(this);
        }
    }
}
