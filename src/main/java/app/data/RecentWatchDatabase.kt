package app.data

import android.content.Context

/** The store opened for its recently watched streams (table_recent_watches). */
class RecentWatchDatabase(context: Context) : PlaylistDatabase(context)
