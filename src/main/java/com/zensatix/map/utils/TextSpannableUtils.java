/*
 * Builds display strings: a value and unit pair whose two parts get separate text appearance
 * styles, and an HH:MM:SS duration.
 */
package com.zensatix.map.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

import com.zensatix.map.R;

import java.text.DecimalFormat;

public class TextSpannableUtils
{
    private static final String TAG = "TextSpannableUtils";
    
    /**
     * <br>功能简述:创建详细页面的主值显示形式，例如：70次/分钟
     * @param context
     * @param values
     * @param unit
     * @return 数值与单位为空时返回null
     */
    public static SpannableString createDetailValueForm(Context context ,String values , String unit)
    {
        if (values == null || unit == null)
        {
            return null;
        }
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(values);
        sBuilder.append(unit);
        String textString = sBuilder.toString();
        // The value covers indices [0, values.length) and the unit the following unit.length
        // characters, e.g. 70 plus a four-character unit gives spans [0, 2) and [2, 6).
        SpannableString spannableString = new SpannableString(textString);
        // 设置数字字体大小
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value),
                0, values.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置单位字体大小
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.detail_main_value_unit),
                values.length(), values.length() + unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
    
    public static String createDurationValueForm(Context context, int seconds) {
        DecimalFormat dfDecimalFormat = new DecimalFormat("00");
        // Integer division splits the seconds: 3725 gives 1 hour, 125 / 60 = 2 minutes and 5
        // seconds, so 01:02:05. The 00 pattern pads to two digits but does not cap, so 360000
        // seconds shows 100 hours.
        String hourStr = dfDecimalFormat.format(seconds / 3600);
        String mimuteStr = dfDecimalFormat.format((seconds % 3600) / 60);
        String secondStr = dfDecimalFormat.format(seconds % 60);
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(hourStr);
        sBuilder.append(":");
        sBuilder.append(mimuteStr);
        sBuilder.append(":");
        sBuilder.append(secondStr);
        return sBuilder.toString();
    }
    
}
