/*
 * Runs ExoPlayer downloads as a foreground service on the manager held by the application's
 * container. The notification helper is created after the base onCreate, and the shared manager is
 * limited to one download at a time. The foreground notification shows the progress of the current
 * downloads, and no scheduler is supplied.
 */
package ir.solvevel.app.lesson.download

import android.app.Notification
import android.content.Context

import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.ui.DownloadNotificationHelper

import ir.solvevel.app.App
import ir.solvevel.app.R

/**
 * Uses foreground notification id 1, the default update interval and channel App.ID, with the app
 * name as both channel name and description.
 */
class MyDownload : DownloadService(1, DownloadService.DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, App.ID, R.string.app_name, R.string.app_name) {

    private lateinit var context: Context
    private lateinit var notificationHelper: DownloadNotificationHelper
    override fun onCreate() {
        super.onCreate()
        context = this
        notificationHelper = DownloadNotificationHelper(context, App.ID)
    }

    override fun getDownloadManager(): DownloadManager {
        val downloadManager: DownloadManager = (application as App).appContainer.downloadManager
        // Downloads run one at a time; the others wait in the queue.
        downloadManager.maxParallelDownloads = 1
        // The listener only forwards change events to the default implementation and does nothing
        // on removals or pause changes.
        downloadManager.addListener(object : DownloadManager.Listener {
            override fun onDownloadChanged(
                downloadManager: DownloadManager,
                download: Download,
                finalException: Exception?
            ) {
                super.onDownloadChanged(downloadManager, download, finalException)
            }

            override fun onDownloadRemoved(
                downloadManager: DownloadManager,
                download: Download
            ) {
            }

            override fun onDownloadsPausedChanged(
                downloadManager: DownloadManager,
                downloadsPaused: Boolean
            ) {
            }


        })
        return downloadManager
    }

    override fun getForegroundNotification(downloads: MutableList<Download>): Notification {
        // Relies on notificationHelper, which is only assigned in onCreate.
        return notificationHelper.buildProgressNotification(
                context,
                R.drawable.exo_edit_mode_logo,
                null,
                getString(R.string.app_name),
                downloads
        )

    }

    override fun getScheduler(): Scheduler? {
        // With no Scheduler, nothing outside the running process restarts the service to resume
        // downloads.
        return null
    }
}
