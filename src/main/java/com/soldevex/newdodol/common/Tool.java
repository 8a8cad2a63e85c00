/*
 * Static helpers that convert dp to pixels, turn dates into "yyyy-MM-dd" strings and back, and
 * show or hide the soft keyboard for an EditText. The year, month and day readers all parse the
 * string through getDateByString and read one Calendar field from the result.
 */
package com.soldevex.newdodol.common;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 工具类：尺寸换算、日期字符串与输入法
 */
public class Tool {

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5, plus
     * 0.5 is 28.0, giving 28 px.
     */
    public static int Dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * "yyyy-MM-dd", zero-padded, so that days compare as strings in date order.
     */
    public static String getDateString(Date date) {
        // A new SimpleDateFormat on each call means no formatter state is shared between callers.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * Midnight of the given day; also reads unpadded strings such as "2017-3-01".
     */
    public static Date getDateByString(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
        } catch (ParseException e) {
            // A string that doesn't parse gives null; the get helper then passes that null to
            // Calendar.setTime, which throws.
            return null;
        }
    }

    public static int getYearByString(String date) {
        return get(date, Calendar.YEAR);
    }

    /**
     * 1 to 12.
     */
    public static int getMonthByString(String date) {
        // Calendar.MONTH counts from 0, so "2017-03-01" reads 2 and returns 3.
        return get(date, Calendar.MONTH) + 1;
    }

    public static int getDayByString(String date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    private static int get(String date, int field) {
        Calendar calendar = Calendar.getInstance();
        // The Calendar and the parser both use the default time zone, so the fields read back the
        // same day that was parsed.
        calendar.setTime(getDateByString(date));
        return calendar.get(field);
    }

    /**
     * Posted, so that it also works before the dialog holding the field is shown.
     */
    public static void showInputPanel(final EditText editText) {
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hideInputPanel(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was shown, not only when it was shown implicitly.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
