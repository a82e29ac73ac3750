/*
 * Static helpers that give text views a typeface and, for some styles, an sp text size, and make
 * the existing buttons of an AlertDialog bold; they keep no state, and the varargs forms pass over
 * null entries.
 */
package com.syneno.utils;

import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

/** Plain typeface and size styling of titles, labels and dialogs. */
public class ViewUtils {

    /**
     * Bold default typeface at 14 sp, one sp above the body size that applyTextStyle sets.
     */
    public static void applyTitleStyle(TextView view) {
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    public static void applyTitleFont(TextView view) {
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void applyFont(TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(Typeface.SANS_SERIF);
            }
        }
    }

    public static void applyTextStyle(TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(Typeface.DEFAULT);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }
        }
    }

    /** Bold buttons on a shown dialog. */
    public static void applyDialogStyle(AlertDialog dialog) {
        int[] which = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int w : which) {
            // getButton gives null for a button the dialog lacks, for example when there is no
            // neutral button, so only existing buttons change.
            Button button = dialog.getButton(w);
            if (button != null) {
                button.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }
}
