package com.galrarel;

/**
 * Auto-generated file.
 */
public final class R {

    /**
     * Styles.
     */
    public static final class style {

        /**
         * Application theme.
         */
        public static final int AppBaseTheme = 0x7f0800a1;

        /**
         * Application theme.
         */
        public static final int AppTheme = 0x7f0800a2;
    }

    /**
     * String definitions.
     */
    public static final class string {

        public static final int action_settings = 0x7f06005f;

        public static final int app_name = 0x7f060060;

        public static final int hello_world = 0x7f06006a;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f07001d;

        public static final int activity_vertical_margin = 0x7f070059;
    }

}
