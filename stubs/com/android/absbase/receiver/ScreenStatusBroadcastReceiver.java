// Stand-in for the absbase library's ScreenStatusBroadcastReceiver (not available): names its status action.
package com.android.absbase.receiver;

import com.android.absbase.AppContext;

public class ScreenStatusBroadcastReceiver {

    // app-private: prefixed with the package name
    public static String getStatusAction() {
        return AppContext.get().getPackageName() + ".action.SCREEN_STATUS";
    }
}
