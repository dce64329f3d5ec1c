/*
 * Builds the offline-download stack and exposes its cache and manager. An HTTP data source, an
 * ExoPlayer database and a cache that never evicts, stored in a folder under the app's files
 * directory, feed one DownloadManager. The init order matters: the cache needs the database, and
 * the manager needs all three.
 */
package ir.solvevel.app.lesson.download

import android.content.Context

import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util

import ir.solvevel.app.R

import java.io.File

class AppContainer(
        val context: Context) {
    private var dataSource: DefaultHttpDataSourceFactory
    private var dataBase: DatabaseProvider
    private var downloadContentDirectory: File
    var downloadCache: Cache
    var downloadManager: DownloadManager

    init {
        // Requests carry a user agent built from the app name and use 30000 ms connect and read
        // timeouts. They follow redirects between http and https.
        dataSource = DefaultHttpDataSourceFactory(Util.getUserAgent(context, context.resources.getString(R.string.app_name)), null, 30000, 30000, true)
        dataBase = ExoDatabaseProvider(context)
        downloadContentDirectory = File(context.filesDir, context.getString(R.string.app_name))
        // SimpleCache locks its folder, so a second container on this directory fails here.
        downloadCache = SimpleCache(downloadContentDirectory, NoOpCacheEvictor(), dataBase)
        downloadManager = DownloadManager(context, dataBase, downloadCache, dataSource)
    }
}
