/*
 * A digit keypad built from an inflated layout. Once inflation finishes, the view finds its key
 * children by id, sends their clicks to itself and enlarges the text of its TextView children.
 * Each click becomes a listener call: a digit parsed from the key's label, or a separate delete
 * callback. A short vibration follows every click. The listener is read on each click, so clicks
 * made while it is null still vibrate.
 */
package com.syneno.function.gallery.common

import android.content.Context
import android.os.Vibrator
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.absbase.AppContext
import com.syneno.R

class KeyboardView : LinearLayout, View.OnClickListener {
    var onKeyboardClick: KeyboardListener? = null

    private var key1: TextView? = null
    private var key2: TextView? = null
    private var key3: TextView? = null
    private var key4: TextView? = null
    private var key5: TextView? = null
    private var key6: TextView? = null
    private var key7: TextView? = null
    private var key8: TextView? = null
    private var key9: TextView? = null
    private var key0: TextView? = null
    private var spaceKey: TextView? = null
    private var deleteKey: ImageView? = null
    private var vibrator: Vibrator? = null

    private val vibrateDuration: Long = 100
    private val textSize = 72f

    constructor(context: Context) : super(context)

    constructor(context: Context, set: AttributeSet?) : super(context, set)

    constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle)

    constructor(context: Context, set: AttributeSet?, defStyle: Int, defRes: Int) : super(context, set, defStyle, defRes)

    /**
     * This runs only after the children exist. Any id that is missing from this view's layout
     * leaves its field null, and the safe calls below skip that key.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        key1 = findViewById(R.id.keyboard_key_1)
        key2 = findViewById(R.id.keyboard_key_2)
        key3 = findViewById(R.id.keyboard_key_3)
        key4 = findViewById(R.id.keyboard_key_4)
        key5 = findViewById(R.id.keyboard_key_5)
        key6 = findViewById(R.id.keyboard_key_6)
        key7 = findViewById(R.id.keyboard_key_7)
        key8 = findViewById(R.id.keyboard_key_8)
        key9 = findViewById(R.id.keyboard_key_9)
        key0 = findViewById(R.id.keyboard_key_0)
        spaceKey = findViewById(R.id.keyboard_key_space)
        deleteKey = findViewById(R.id.keyboard_key_del)

        key1?.setOnClickListener(this)
        key2?.setOnClickListener(this)
        key3?.setOnClickListener(this)
        key4?.setOnClickListener(this)
        key5?.setOnClickListener(this)
        key6?.setOnClickListener(this)
        key7?.setOnClickListener(this)
        key8?.setOnClickListener(this)
        key9?.setOnClickListener(this)
        key0?.setOnClickListener(this)
        deleteKey?.setOnClickListener(this)

        // Only direct children are checked, so TextViews nested inside row containers keep their
        // own size. The float setter treats 72 as scaled pixels.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is TextView) {
                child.textSize = textSize
            }
        }

        vibrator = AppContext.get().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    override fun onClick(v : View?) {
        when(v?.id) {
            // The digit is parsed from the key's displayed text, not from its id. A key labelled
            // "7" reports 7, and a label that is not an integer reports nothing.
            R.id.keyboard_key_1, R.id.keyboard_key_2, R.id.keyboard_key_3, R.id.keyboard_key_4, R.id.keyboard_key_5,
            R.id.keyboard_key_6, R.id.keyboard_key_7, R.id.keyboard_key_8, R.id.keyboard_key_9, R.id.keyboard_key_0 -> {
                (v as? TextView)?.text?.toString()?.toIntOrNull()?.let {
                    onKeyboardClick?.onDigitClick(it)
                }
            }
            R.id.keyboard_key_del -> onKeyboardClick?.onDeleteClick()
        }

        // This runs after the when, so a click from any view that reaches this listener vibrates
        // for 100 ms.
        vibrator?.vibrate(vibrateDuration)
    }

    interface KeyboardListener {
        fun onDigitClick(digit: Int)
        fun onDeleteClick()
    }
}
