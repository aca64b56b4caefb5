/*
 * Wraps the lucky-box reply as a result code and a data object holding the list of boxes. Each box
 * carries the text and icon for its card, the button's state and action codes, a countdown in
 * seconds and the prizes it may hold. Every field is read-only and keeps its Java default when the
 * reply leaves it out, so a missing list is null rather than empty.
 */
package com.belvalix.answer.home.answer.entity;

import java.util.List;

/**
 * Reply of /ent/reward/lucky_box_info: the lucky boxes and the state of each.
 */
public class LottieEntry {
    /**
     * The reply's result code, kept beside data; data itself is null when the reply has none.
     */
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<LuckyListBean> lucky_list;

        public List<LuckyListBean> getLucky_list() {
            return lucky_list;
        }

        /**
         * One box. button_status: 0 closed (opened or expired), 1 locked, 2 ready. button_action
         * for a ready box: 0 open it, 1 go to the personal page, 2 show the open-box dialog.
         * expire_time counts seconds.
         */
        public static class LuckyListBean {
            /**
             * Kept as text, so the level is shown as given and not compared as a number here.
             */
            private String box_level;
            private String box_icon;
            private String top_desc;
            private String bottom_desc;
            private String button_desc;
            private int button_status;
            private int button_action;
            /**
             * A third integer next to status and action; nothing in this class gives its values a
             * meaning.
             */
            private int button_mark;
            /**
             * Seconds, held as a long: a value of 90 is 90000 when turned into milliseconds for a
             * timer.
             */
            private long expire_time;
            private String tips;
            /**
             * The prize list for this box alone; different boxes may list different prizes.
             */
            private List<LuckyBoxIconBean> lucky_box_icon;

            public String getBox_level() {
                return box_level;
            }

            public String getBox_icon() {
                return box_icon;
            }

            public String getTop_desc() {
                return top_desc;
            }

            public String getBottom_desc() {
                return bottom_desc;
            }

            public String getButton_desc() {
                return button_desc;
            }

            public int getButton_status() {
                return button_status;
            }

            public int getButton_action() {
                return button_action;
            }

            public int getButton_mark() {
                return button_mark;
            }

            public long getExpire_time() {
                return expire_time;
            }

            public String getTips() {
                return tips;
            }

            public List<LuckyBoxIconBean> getLucky_box_icon() {
                return lucky_box_icon;
            }

            /**
             * A prize the box may hold, as the help dialog shows it.
             */
            public static class LuckyBoxIconBean {
                private String icon;
                private String desc;

                public String getIcon() {
                    return icon;
                }

                public String getDesc() {
                    return desc;
                }
            }
        }
    }
}
