/*
 * Sets up process-wide state when the application starts. It stores the application context in a
 * static holder and builds the shared AppContainer. On API 26 and later it also registers the
 * notification channel whose id is kept in the companion.
 */
package ir.solvevel.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import ir.solvevel.app.lesson.download.AppContainer

class App : Application() {
    lateinit var appContainer: AppContainer

    override fun onCreate() {
        super.onCreate()

        // Set before AppContainer is built, so App.context is already non-null while it is
        // constructed.
        mContext = applicationContext

        appContainer = AppContainer(this)

        createNotificationChannels()
    }

    private fun createNotificationChannels() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(ID, "My app", importance).apply {
                description = getString(R.string.app_name)

                vibrationPattern = longArrayOf(0)
                enableVibration(true)
            }

            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    companion object {
        /**
         * Stays null until onCreate runs, so App.context returns null if it is read before then.
         */
        private var mContext: Context? = null
        val context: Context?
            get() = mContext
        /**
         * Read once as the channel id when the channel is registered, so reassigning it afterwards
         * does not register a new channel.
         */
        var ID = "My app"
    }
}
