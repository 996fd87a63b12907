/*
 * Formats prices. Double values are rendered with exactly two decimals, string inputs are parsed
 * with null or empty treated as zero, and price text is styled with color and size spans. The
 * String and Double overloads all funnel into getDoubleStr(Double), so every rounding goes through
 * the same DecimalFormat path. The two shorter spannable overloads fill in default colors, and the
 * four-argument one also default sizes, then delegate to the six-argument version, which expects
 * text containing '￥' and '.' markers.
 */
package com.brivivo.delivery.place.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import com.brivivo.delivery.place.R;

import java.text.DecimalFormat;

import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;

public class NumUtils {
    //设置保留两位小数的double类型
    public static String getDoubleStr(Double doubleNum){
        DecimalFormat myformat=new DecimalFormat("0.00");
        // Any value printed with three decimals is nudged up by 0.001 before formatting. For
        // example, 2.675 becomes 2.676 and formats as "2.68", since the binary value just below
        // 2.675 could otherwise round to "2.67". A value like 1.234 becomes 1.235 and still
        // formats as "1.23".
        if(getDoublePoint(doubleNum) == 3){
            doubleNum = doubleNum + 0.001;
            LogUtil.i("这个数字有三位小数，且最后位是5");
        }
        return myformat.format(doubleNum);
    }
    //获取小数点后的位数
    private static int getDoublePoint(double doubleNum){
        // Counts characters after the '.' in the double's default string form, e.g. 2.675 gives
        // "2.675", so 3.
        int decIndex = String.valueOf(doubleNum).indexOf(".");
        int doubleStrLength = String.valueOf(doubleNum).length();
        //小数点后位数
        int decLength = doubleStrLength - decIndex - 1;
        return decLength;
    }
    public static Double getDouble(Double doubleStr){
        // Round-trips through the two-decimal string, so 3.14159 returns 3.14.
        String str = getDoubleStr(doubleStr);
        return Double.parseDouble(str);
    }
    public static Double getDouble(String doubleStr){
        if(doubleStr == null || doubleStr.equals("")){
            return 0.0;
        }
        return Double.parseDouble(doubleStr);
    }
    public static String getDoubleStr(String doubleStr){
        if (doubleStr == null || doubleStr.equals("")) {
            // Returns "0.0" with one decimal here, not the formatted "0.00".
            return "0.0";
        }
        double douPrice = NumUtils.getDouble(doubleStr);
        return NumUtils.getDoubleStr(douPrice);
    }

    /**
     * 封装SpannableStringBuilder
     * @param context 上下文
     * @param priceText 显示的文字
     */
    public static SpannableStringBuilder getSpannable(Context context,String priceText){
        // Defaults: text color color_333, price color color_red, 12 dip for small parts and 16 dip
        // for the integer part.
        SpannableStringBuilder spannable = getSpannable(R.color.color_333,R.color.color_red,12,16,context,priceText);
        return spannable;
    }

    /**
     * 封装SpannableStringBuilder
     * @param context 上下文
     * @param priceText 显示的文字
     */
    public static SpannableStringBuilder getSpannable(Context context,int minSize,int maxSize,String priceText){
        SpannableStringBuilder spannable = getSpannable(R.color.color_333,R.color.color_red,minSize,maxSize,context,priceText);
        return spannable;
    }

    /**
     * 封装SpannableStringBuilder
     * @param context 上下文
     * @param priceText 显示的文字
     */
    public static SpannableStringBuilder getSpannable(int colorStart,int colorEnd,int minSize,int maxSize ,Context context,String priceText){
        SpannableStringBuilder spannable = new SpannableStringBuilder(priceText);
        CharacterStyle textColor = new ForegroundColorSpan(context.getResources().getColor(colorStart));
        CharacterStyle priceColor = new ForegroundColorSpan(context.getResources().getColor(colorEnd));
        // With a full-width colon, the label up to and including the colon takes colorStart and
        // everything after it takes colorEnd.
        if (priceText.contains("：")) {
            spannable.setSpan(textColor,0,priceText.indexOf("：")+1,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(priceColor,priceText.indexOf("：")+1,priceText.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // The text must hold '￥' before '.'. For "价格：￥12.50", "价格：￥" is small, "12" is large and
        // ".50" is small.
        spannable.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(minSize)),0 , priceText.indexOf("￥")+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        spannable.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(maxSize)), priceText.indexOf("￥")+1, priceText.indexOf("."), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // For a range such as "￥12.50~￥30.00", the part from the first '.' through the last '￥' is
        // small, and "30" is large before the final small ".00".
        if (priceText.contains("~")) {
            spannable.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(minSize)), priceText.indexOf("."), priceText.lastIndexOf("￥")+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(maxSize)), priceText.lastIndexOf("￥")+1, priceText.lastIndexOf("."), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        spannable.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(minSize)), priceText.lastIndexOf("."), priceText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        return spannable;
    }
}
