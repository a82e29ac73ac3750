/*
 * Static shortcuts to the Glide singleton and its request managers; the casts to AppRequestManager
 * throw ClassCastException unless Glide is set up to build AppRequestManager instances.
 */
package com.syneno.glide;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideManagers {

    public static Glide getGlide(Context applicationContext) {
        return Glide.get(applicationContext);
    }

    public static AppRequestManager getAppRequestManager(Context context) {
        return (AppRequestManager) Glide.with(context);
    }

    public static AppRequestManager with(Activity activity) {
        return (AppRequestManager) Glide.with(activity);
    }
}
