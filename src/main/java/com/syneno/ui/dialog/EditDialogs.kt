/*
 * Builds a confirmation AlertDialog, with optional text input, from a custom layout.
 * createEditDialog copies title, message, button labels and visibility flags from an
 * EditDialogConfig and reports button presses to an EditDialogListener. EditDialogConfig is a
 * chainable settings holder whose defaults are read from string resources through AppContext when
 * it is constructed. The dialog is returned unshown, so the caller must show it.
 */
package com.syneno.ui.dialog

import android.app.Activity
import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.android.absbase.AppContext
import com.android.absbase.ui.widget.RippleButton
import com.syneno.R

object EditDialogs {

    fun createEditDialog(activity: Activity, dialogConfig: EditDialogConfig?, listener: EditDialogListener?): AlertDialog {
        // A null config gives the resource defaults: detail shown and edit text hidden.
        val config = dialogConfig ?: EditDialogConfig()
        val dialog = AlertDialog.Builder(activity)
                .create()
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_alert_dialog, null)
        dialog.setView(view)
        val title = view.findViewById<View>(R.id.title) as TextView
        val detail = view.findViewById<View>(R.id.detail) as TextView
        val btnCancel = view.findViewById<View>(R.id.btn_cancel) as RippleButton
        val btnOk = view.findViewById<View>(R.id.btn_ok) as RippleButton
        val editText = view.findViewById<View>(R.id.id_edit_text) as EditText
        title.text = config.getTitle()
        detail.text = config.getMessage()

        btnCancel.text = config.getNegativeText()
        btnOk.text = config.getPositiveText()

        if (config.getShowEditText() == true) {
            editText.visibility = View.VISIBLE
            val content = config.getEtContent()
            editText.setText(content)
            // Puts the cursor after the preset text, or at 0 when the content is null. For
            // example, content "abc" places it at 3.
            editText.setSelection(content?.length ?: 0)
        } else {
            editText.visibility = View.GONE
        }
        // Flags are Boolean?, so comparing with true treats null as false.
        if (config.getShowDetail() == true) {
            detail.visibility = View.VISIBLE
        } else {
            detail.visibility = View.GONE
        }

        // Cancel reports through onButtonClick and then always dismisses.
        btnCancel.setOnClickListener {
            listener?.onButtonClick(dialog)
            dialog.dismiss()
        }
        // OK does not dismiss. The listener gets the current text and must dismiss the dialog
        // itself if it should close.
        btnOk.setOnClickListener {
            listener?.onConfirm(dialog, editText.text.toString())
        }
        // The back key cancels the dialog but a touch outside does not. Cancelling this way calls
        // neither listener method.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        // The keyboard is requested only after the dialog is shown. SHOW_IMPLICIT is a request the
        // system may ignore, and any exception is swallowed.
        dialog.setOnShowListener {
            if (config.getShowEditText() == true) {
                try {
                    val imm = AppContext.get().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                } catch (e: Exception) {

                }
            }
        }
        return dialog
    }

    interface EditDialogListener {
        fun onButtonClick(dialog: AlertDialog)
        fun onConfirm(dialog: AlertDialog, text: String)
    }

    class EditDialogConfig {
        /**
         * Resolved from resources at construction, so AppContext must be ready before any config
         * is created.
         */
        private var title: String = AppContext.get().getString(R.string.dialog_default_title)
        private var message: String = AppContext.get().getString(R.string.dialog_default_message)
        private var positiveText: String = AppContext.get().getString(R.string.dialog_default_positive_text)
        private var negativeText: String = AppContext.get().getString(R.string.dialog_default_negative_text)
        /**
         * Read with == true, so only an explicit true turns the edit text on.
         */
        private var showEditText: Boolean? = false
        private var showDetail: Boolean? = true
        private var etContent: String? = ""

        fun getTitle(): String {
            return title
        }


        fun getMessage(): String {
            return message
        }


        fun getPositiveText(): String {
            return positiveText
        }


        fun getNegativeText(): String {
            return negativeText
        }


        fun getShowEditText(): Boolean? {
            return showEditText
        }


        fun getShowDetail(): Boolean? {
            return showDetail
        }

        fun getEtContent(): String? {
            return etContent
        }

        /**
         * Each setter returns this so calls chain, e.g.
         * EditDialogConfig().setTitle(t).setShowEditText(true).
         */
        fun setTitle(title: String): EditDialogConfig {
            this.title = title
            return this
        }

        fun setPositiveText(okText: String): EditDialogConfig {
            positiveText = okText
            return this
        }

        fun setNegativeText(cancelText: String): EditDialogConfig {
            negativeText = cancelText
            return this
        }

        fun setShowEditText(show: Boolean): EditDialogConfig {
            showEditText = show
            return this
        }

        fun setShowDetail(isShow: Boolean): EditDialogConfig {
            showDetail = isShow
            return this
        }

        fun setEtContent(etContent: String): EditDialogConfig {
            this.etContent = etContent
            return this
        }
    }
}
