/*
 * Null-safe text helpers built on StringUtils.isNotEmpty. The setters leave a view's current text
 * untouched for null or empty content, and orEmpty turns such values into "".
 */
package com.valmero.bitmore.utils;

import android.widget.EditText;
import android.widget.TextView;

public class TextViews {

    public static void setTextIfNotEmpty(TextView textView, String content) {
        if (StringUtils.isNotEmpty(content)) {
            textView.setText(content);
        }
    }

    public static void setTextIfNotEmpty(EditText editText, String content) {
        if (StringUtils.isNotEmpty(content)) {
            editText.setText(content);
        }
    }

    public static String orEmpty(String string) {
        return StringUtils.isNotEmpty(string) ? string : "";
    }
}
