package com.syneno.ui.activity

import android.content.DialogInterface

// No-op listener for the recover dialog's cancel button.
internal object CancelRecoverListener : DialogInterface.OnClickListener {
    /**
     * Holds no state, so one shared instance serves every recover dialog.
     */
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {}
}
