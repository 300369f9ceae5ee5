package com.eltenix.analytics.internal.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Runs while the app is in the foreground, so the SDK hears when the app's task is removed from
 * recents: [onTaskRemoved] is called then (Core sets it to end the activity).
 */
class SessionService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Not restarted by the system after its process is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onTaskRemoved(rootIntent: Intent?) {
        // The handler runs before the service stops itself.
        taskRemovedHandler?.invoke()
        stopSelf()
    }

    companion object {
        /**
         * Set and read on different threads.
         */
        @Volatile
        internal var taskRemovedHandler: (() -> Unit)? = null
    }
}
