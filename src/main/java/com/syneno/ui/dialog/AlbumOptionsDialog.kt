/*
 * Bottom options dialog for an album with rename and delete buttons, both reported to a Callback.
 * onCreateDialog inflates the layout into an AlertDialog and wires the buttons. onStart then
 * restyles the dialog's window each time the dialog starts, and onDestroyView releases the
 * ButterKnife binding.
 */
package com.syneno.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import butterknife.ButterKnife
import com.android.absbase.ui.widget.RippleTextView
import com.syneno.R

class AlbumOptionsDialog : AppCompatDialogFragment {

    private var dialogView: View? = null
    private var renameButton: RippleTextView? = null
    private var deleteButton: RippleTextView? = null
    /**
     * Set only by the one-argument constructor. When the no-argument constructor is used, as in
     * fragment recreation, it stays null and button taps do nothing.
     */
    private var callback: Callback? = null

    @SuppressLint("ValidFragment")
    constructor(callback: Callback) : super() {
        this.callback = callback
    }

    constructor() : super()

    interface Callback {
        fun onRename(dialog: AppCompatDialogFragment)
        fun onDelete(dialog: AppCompatDialogFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Makes the window full width and content height, pinned to the bottom over a transparent
        // background. This runs on every start.
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.ActivityStyle)
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // Writing the attributes back applies the width and height changes.
            window.attributes = params
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialogView = LayoutInflater.from(activity).inflate(R.layout.fragment_dialog_album, null)
        val dialog = AlertDialog.Builder(activity)
                .setView(dialogView)
                .create()
        // Binding happens before setupListeners, which looks its views up by id. onDestroyView
        // unbinds.
        ButterKnife.bind(this, dialogView)
        setupListeners()
        return dialog
    }

    private fun setupListeners() {
        renameButton = dialogView?.findViewById<View>(R.id.id_tv_rename) as RippleTextView?
        deleteButton = dialogView?.findViewById<View>(R.id.id_tv_delete) as RippleTextView?
        renameButton?.setOnClickListener { callback?.onRename(this@AlbumOptionsDialog) }
        deleteButton?.setOnClickListener { callback?.onDelete(this@AlbumOptionsDialog) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ButterKnife.unbind(this)
    }

}
