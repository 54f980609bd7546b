/*
 * Parses a price or percent cell after removing percent signs, commas and surrounding spaces, then
 * sets the text color from the sign of the number.
 */
package com.evvitix.bourseapp.Extention;

import android.content.Context;
import android.widget.TextView;

import com.evvitix.bourseapp.R;

/**
 * Colors a value by its sign like the other price cells: negative red, zero or positive green.
 */
public class PriceColorizer {

    public static void setPriceColor(Context context, TextView textView, String value) {
        // A value that is not a number (for example "") leaves the color as it is.
        try {
            // For "-1,250.5%" the stripped text is "-1250.5", which is negative and gives red. A
            // null value also fails here and is caught below.
            float number = Float.parseFloat(value.replace("%", "").replace(",", "").trim());
            if (number < 0)
                textView.setTextColor(context.getResources().getColor(R.color.red));
            else
                textView.setTextColor(context.getResources().getColor(R.color.green));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
