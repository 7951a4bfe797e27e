/*
 * Builds a contact's letter avatar: a colored background chosen from the number and a
 * one-character label taken from the name or else the number. drawTextPhoto applies both to a
 * TextView; the other two methods return each part separately.
 */
package com.soltanor.atingtalk2.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class ContactPhotoUtils {

    public static void drawTextPhoto(TextView photo_text, String name, String number) {
        // Relies on DrawNumberShape having been given a Context through init.
        photo_text.setBackgroundDrawable(DrawNumberShape
                .getInstance().getShapeDrawable(number));
        if (name == null || name.trim().isEmpty()) {
            if (number == null || number.trim().isEmpty()) {
                photo_text.setText("#");
            } else {
                photo_text.setText(number.substring(0, 1));
            }
        } else {
            // A name made only of CJK ideographs shows its last character, so 王小明 gives 明; other
            // names show their uppercased first character, alice giving A; a blank name falls back
            // to the number's first digit, and to # when both are blank.
            if (name.matches("[\\u4e00-\\u9fa5]+")) {
                photo_text.setText(name.substring(name.length() - 1));
            } else {
                photo_text.setText(name.substring(0, 1).toUpperCase());
            }
        }
    }

    public static Drawable getTextPhotoBackgroundDrawable(String name, String number) {
        return DrawNumberShape
                .getInstance().getShapeDrawable(number);
    }

    public static String getTextPhotoText(String name, String number) {
        String text = "#";
        if (name == null || name.trim().isEmpty()) {
            if (number == null || number.trim().isEmpty()) {
                text = ("#");
            } else {
                text = number.substring(0, 1);
            }
        } else {
            if (name.matches("[\\u4e00-\\u9fa5]+")) {
                text = name.substring(name.length() - 1);
            } else {
                // Unlike drawTextPhoto, this keeps the first character's case, so alice gives a.
                text = name.substring(0, 1);
            }
        }
        return text;
    }

}
