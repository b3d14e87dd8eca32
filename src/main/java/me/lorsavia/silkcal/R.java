package me.lorsavia.silkcal;

/** Application resource IDs. */
public final class R {

    /** Attribute resource IDs. */
    public static final class attr {
        public static final int animationVelocity = 0x7f01004a;
        public static final int calendarHeight = 0x7f010025;
        public static final int circleBackground = 0x7f010030;
        public static final int circleProgress = 0x7f010031;
        public static final int colorCurrentDay = 0x7f010017;
        public static final int colorCurrentDayBackground = 0x7f01001a;
        public static final int colorDayName = 0x7f01001e;
        public static final int colorMonthName = 0x7f01001d;
        public static final int colorNormalDay = 0x7f01001c;
        public static final int colorPreviousDay = 0x7f01001b;
        public static final int colorSelectedDayBackground = 0x7f010018;
        public static final int colorSelectedDayText = 0x7f010019;
        public static final int colorWeekTitle = 0x7f01001f;
        public static final int currentDaySelected = 0x7f010027;
        public static final int drawRoundRect = 0x7f010028;
        public static final int enablePreviousDay = 0x7f010026;
        public static final int firstMonth = 0x7f010029;
        public static final int headerMonthHeight = 0x7f010023;
        public static final int insetBottom = 0x7f010050;
        public static final int insetLeft = 0x7f01004d;
        public static final int insetRight = 0x7f01004e;
        public static final int insetTop = 0x7f01004f;
        public static final int lastMonth = 0x7f01002a;
        public static final int layoutManager = 0x7f010013;
        public static final int maxCalorieKCal = 0x7f010038;
        public static final int maxDistanceKM = 0x7f010036;
        public static final int maxSteps = 0x7f010034;
        public static final int maxTimeMinute = 0x7f01003a;
        public static final int measureFactor = 0x7f01004c;
        public static final int minCalorieKCal = 0x7f010039;
        public static final int minDistanceKM = 0x7f010037;
        public static final int minSteps = 0x7f010035;
        public static final int minTimeMinute = 0x7f01003b;
        public static final int offColor = 0x7f010047;
        public static final int offDrawable = 0x7f01003d;
        public static final int onColor = 0x7f010046;
        public static final int onDrawable = 0x7f01003c;
        public static final int progress = 0x7f01002f;
        public static final int radius = 0x7f01004b;
        public static final int reverseLayout = 0x7f010015;
        public static final int selectedDayRadius = 0x7f010024;
        public static final int spanCount = 0x7f010014;
        public static final int src = 0x7f010032;
        public static final int stackFromEnd = 0x7f010016;
        public static final int textColor = 0x7f01002b;
        public static final int textProgressSize = 0x7f01002e;
        public static final int textSize = 0x7f010033;
        public static final int textSizeDay = 0x7f010020;
        public static final int textSizeMonth = 0x7f010021;
        public static final int textSizeDayName = 0x7f010022;
        public static final int textTitle = 0x7f01002c;
        public static final int textTitleSize = 0x7f01002d;
        public static final int thumbColor = 0x7f010048;
        public static final int thumbDrawable = 0x7f01003e;
        public static final int thumbPressedColor = 0x7f010049;
        public static final int thumb_height = 0x7f010045;
        public static final int thumb_margin = 0x7f01003f;
        public static final int thumb_marginBottom = 0x7f010041;
        public static final int thumb_marginLeft = 0x7f010042;
        public static final int thumb_marginRight = 0x7f010043;
        public static final int thumb_marginTop = 0x7f010040;
        public static final int thumb_width = 0x7f010044;
    }


    /** Resource strings. */
    public static final class string {
        public static final int sans_serif=0x7f0a01ae;
    }

    /** Resource ids */
    public static final class id {
        public static final int april = 0x7f09000d;
        public static final int august = 0x7f09000e;
        public static final int december = 0x7f09000f;
        public static final int february = 0x7f090010;
        public static final int item_touch_helper_previous_elevation = 0x7f090003;
        public static final int january = 0x7f090011;
        public static final int july = 0x7f090012;
        public static final int june = 0x7f090013;
        public static final int march = 0x7f090014;
        public static final int may = 0x7f090015;
        public static final int november = 0x7f090016;
        public static final int october = 0x7f090017;
        public static final int september = 0x7f090018;
    }

    /** Resource colors */
    public final static class color {
        public final static int weekends_day = 0x7f0c002a;
        public final static int month_day_label_text = 0x7f0c0029;
        public final static int selected_day_text = 0x7f0c0028;
        public final static int selected_day_background = 0x7f0c0027;
        public final static int normal_day = 0x7f0c0026;
        public final static int current_day_background = 0x7f0c002b;
        public final static int normal_month = 0x7f0c002c;
    }

    /** Resource dimens */
    public final static class dimen {
        public final static int event_dots_radius = 0x7f0800d7;
        public final static int calendar_height = 0x7f0800d8;
        public final static int header_month_height = 0x7f0800d5;
        public final static int month_info_text_size = 0x7f0800d9;
        public final static int item_touch_helper_max_drag_scroll_per_frame = 0x7f0800d1;
        public final static int selected_day_radius = 0x7f0800d6;
        public final static int text_size_day = 0x7f0800d2;
        public final static int text_size_day_name = 0x7f0800d4;
        public final static int text_size_month = 0x7f0800d3;
    }

    /** Resource styleable */
    public static final class styleable {

        public static final int[] RecyclerView = {
            0x010100c4, 0x7f010013, 0x7f010014, 0x7f010015,
            0x7f010016
        };

        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;

        public static final int[] TargetSetView = {
            0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035,
            0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039,
            0x7f01003a, 0x7f01003b
        };

        public static final int TargetSetView_maxCalorieKCal = 6;
        public static final int TargetSetView_maxDistanceKM = 4;
        public static final int TargetSetView_maxSteps = 2;
        public static final int TargetSetView_maxTimeMinute = 8;
        public static final int TargetSetView_minCalorieKCal = 7;
        public static final int TargetSetView_minDistanceKM = 5;
        public static final int TargetSetView_minSteps = 3;
        public static final int TargetSetView_minTimeMinute = 9;
        public static final int TargetSetView_src = 0;
        public static final int TargetSetView_textSize = 1;

        public static final int[] TargetProgressView = {
            0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e,
            0x7f01002f, 0x7f010030, 0x7f010031
        };

        public static final int TargetProgressView_circleBackground = 5;
        public static final int TargetProgressView_circleProgress = 6;
        public static final int TargetProgressView_progress = 4;
        public static final int TargetProgressView_textColor = 0;
        public static final int TargetProgressView_textProgressSize = 3;
        public static final int TargetProgressView_textTitle = 1;
        public static final int TargetProgressView_textTitleSize = 2;

        public static final int[] SwitchButton = {
            0x7f01003c, 0x7f01003d, 0x7f01003e, 0x7f01003f,
            0x7f010040, 0x7f010041, 0x7f010042, 0x7f010043,
            0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047,
            0x7f010048, 0x7f010049, 0x7f01004a, 0x7f01004b,
            0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f,
            0x7f010050
        };

        public static final int SwitchButton_offColor = 0x0000000b;
        public static final int SwitchButton_offDrawable = 0x00000001;
        public static final int SwitchButton_onColor = 0x0000000a;
        public static final int SwitchButton_onDrawable = 0x00000000;
        public static final int SwitchButton_thumbColor = 0x0000000c;
        public static final int SwitchButton_thumbDrawable = 0x00000002;
        public static final int SwitchButton_thumbPressedColor = 0x0000000d;
        public static final int SwitchButton_thumb_height = 0x00000009;
        public static final int SwitchButton_thumb_margin = 0x00000003;
        public static final int SwitchButton_thumb_marginBottom = 0x00000005;
        public static final int SwitchButton_thumb_marginLeft = 0x00000006;
        public static final int SwitchButton_thumb_marginRight = 0x00000007;
        public static final int SwitchButton_thumb_marginTop = 0x00000004;
        public static final int SwitchButton_thumb_width = 0x00000008;
        public static final int SwitchButton_radius = 0x0000000f;
        public static final int SwitchButton_animationVelocity = 0x0000000e;
        public static final int SwitchButton_measureFactor = 0x00000010;
        public static final int SwitchButton_insetLeft = 0x00000011;
        public static final int SwitchButton_insetRight = 0x00000012;
        public static final int SwitchButton_insetTop = 0x00000013;
        public static final int SwitchButton_insetBottom = 0x00000014;


        public static final int[] DayPickerView = {
                0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
                0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
                0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
                0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
                0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a
        };

        public static final int DayPickerView_colorCurrentDay = 0x00000000;
        public static final int DayPickerView_colorCurrentDayBackground = 0x00000003;
        public static final int DayPickerView_colorDayName = 0x00000007;
        public static final int DayPickerView_colorMonthName = 0x00000006;
        public static final int DayPickerView_colorNormalDay = 0x00000005;
        public static final int DayPickerView_colorPreviousDay = 0x00000004;
        public static final int DayPickerView_colorSelectedDayBackground = 0x00000001;
        public static final int DayPickerView_colorSelectedDayText = 0x00000002;
        public static final int DayPickerView_colorWeekTitle = 0x00000008;
        public static final int DayPickerView_textSizeDay = 0x00000009;
        public static final int DayPickerView_textSizeMonth = 0x0000000a;
        public static final int DayPickerView_textSizeDayName = 0x0000000b;
        public static final int DayPickerView_headerMonthHeight = 0x0000000c;
        public static final int DayPickerView_selectedDayRadius = 0x0000000d;
        public static final int DayPickerView_calendarHeight = 0x0000000e;
        public static final int DayPickerView_enablePreviousDay = 0x0000000f;
        public static final int DayPickerView_currentDaySelected = 0x00000010;
        public static final int DayPickerView_drawRoundRect = 0x00000011;
        public static final int DayPickerView_firstMonth = 0x00000012;
        public static final int DayPickerView_lastMonth = 0x00000013;
    }
}
