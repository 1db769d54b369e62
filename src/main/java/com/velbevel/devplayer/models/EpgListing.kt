/*
 * Gson fills one programme entry into nullable fields. Only hasArchive is read as a number. The
 * start and stop timestamps stay strings as sent, so any time arithmetic needs a conversion first.
 */
package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/** One programme of get_short_epg / get_simple_data_table; start and end are "yyyy-MM-dd HH:mm:ss". */
class EpgListing {
    @SerializedName("id") var id: String? = null
    @SerializedName("epg_id") var epgId: String? = null
    @SerializedName("title") var title: String? = null
    @SerializedName("description") var description: String? = null
    @SerializedName("start") var start: String? = null
    @SerializedName("end") var end: String? = null
    @SerializedName("start_timestamp") var startTimestamp: String? = null
    @SerializedName("stop_timestamp") var stopTimestamp: String? = null
    @SerializedName("has_archive") var hasArchive: Int? = null
}
