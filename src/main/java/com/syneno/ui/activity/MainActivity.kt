/*
 * Main screen activity. start() relaunches it as the root of a fresh task with a boolean extra,
 * and onCreate then finishes at once if that extra is set or shows the main layout otherwise.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.syneno.R
import com.syneno.app.Base2Activity

class MainActivity : Base2Activity() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            // NEW_TASK lets a non-activity context start it. Combined with CLEAR_TASK, it removes
            // every activity already in the task before this one starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("ictkdifkwnlalffsdf", true)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When launched through start(), the task has been cleared and the activity closes at once
        if (intent.getBooleanExtra("ictkdifkwnlalffsdf", false)) {
            finish()
        } else {
            setContentView(R.layout.activity_main)
        }
    }
}
