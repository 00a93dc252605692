package com.qihoo.mall.uikit;

/**
 * The styleable ids the uikit widgets read, taken from the generated R.
 */
public final class UiKitIds {

    private UiKitIds() {
    }

    public static final class Styleable {

        private Styleable() {
        }

        public static final int[] MaxSize = R.styleable.MaxSize;
        public static final int MaxSize_maxHeight = R.styleable.MaxSize_maxHeight;
        public static final int MaxSize_maxWidth = R.styleable.MaxSize_maxWidth;

        public static final int[] RatingBar = R.styleable.RatingBar;
        public static final int RatingBar_ratable = R.styleable.RatingBar_ratable;
        public static final int RatingBar_starCount = R.styleable.RatingBar_starCount;
        public static final int RatingBar_starEmpty = R.styleable.RatingBar_starEmpty;
        public static final int RatingBar_starFill = R.styleable.RatingBar_starFill;
        public static final int RatingBar_starNum = R.styleable.RatingBar_starNum;
        public static final int RatingBar_starPadding = R.styleable.RatingBar_starPadding;

        public static final int[] RoundedImageView = R.styleable.RoundedImageView;
        public static final int RoundedImageView_android_scaleType = R.styleable.RoundedImageView_android_scaleType;
        public static final int RoundedImageView_riv_border_color = R.styleable.RoundedImageView_riv_border_color;
        public static final int RoundedImageView_riv_border_width = R.styleable.RoundedImageView_riv_border_width;
        public static final int RoundedImageView_riv_corner_radius = R.styleable.RoundedImageView_riv_corner_radius;
        public static final int RoundedImageView_riv_left_top_corner_radius = R.styleable.RoundedImageView_riv_left_top_corner_radius;
        public static final int RoundedImageView_riv_right_top_corner_radius = R.styleable.RoundedImageView_riv_right_top_corner_radius;
        public static final int RoundedImageView_riv_left_bottom_corner_radius = R.styleable.RoundedImageView_riv_left_bottom_corner_radius;
        public static final int RoundedImageView_riv_right_bottom_corner_radius = R.styleable.RoundedImageView_riv_right_bottom_corner_radius;
        public static final int RoundedImageView_riv_mutate_background = R.styleable.RoundedImageView_riv_mutate_background;
        public static final int RoundedImageView_riv_oval = R.styleable.RoundedImageView_riv_oval;

        public static final int[] SlideLayout = R.styleable.SlideLayout;
        public static final int SlideLayout_slideDuration = R.styleable.SlideLayout_slideDuration;
        public static final int SlideLayout_slideEnable = R.styleable.SlideLayout_slideEnable;
        public static final int SlideLayout_slideSlop = R.styleable.SlideLayout_slideSlop;

        public static final int[] WheelView = R.styleable.WheelView;
        public static final int WheelView_selectedTextColor = R.styleable.WheelView_selectedTextColor;
        public static final int WheelView_selectedTextSize = R.styleable.WheelView_selectedTextSize;
        public static final int WheelView_textColor = R.styleable.WheelView_textColor;
        public static final int WheelView_textPadding = R.styleable.WheelView_textPadding;
        public static final int WheelView_textSize = R.styleable.WheelView_textSize;
    }
}
