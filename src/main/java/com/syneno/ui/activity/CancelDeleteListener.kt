package com.syneno.ui.activity

import android.content.DialogInterface

// No-op listener for the delete dialog's cancel button.
internal object CancelDeleteListener : DialogInterface.OnClickListener {
    /**
     * Holds no state, so one shared instance serves every delete dialog.
     */
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {}
}
