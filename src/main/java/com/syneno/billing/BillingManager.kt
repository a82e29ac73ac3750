/*
 * One eagerly built instance is shared through getInstance; init and release have no body, so any
 * order of calls, with restore true or false, changes nothing.
 */
package com.syneno.billing

import android.app.Activity

/**
 * Stand-in for the store's billing client, which is not available: no store is reached and no
 * purchase is ever found, so the VIP level in AppPrefs (pssAwasd) is never raised here.
 */
class BillingManager private constructor() {

    companion object {
        private val instance = BillingManager()

        fun getInstance(): BillingManager = instance
    }

    /** Would connect to the store and restore purchases; there is none to restore. */
    fun init(activity: Activity, restore: Boolean) {
    }

    fun release() {
    }
}
