/*
 * Describes one playable entry as Gson reads it from the server lists. Computed helpers give the
 * poster and the id-or-URL that is used to build and compare streams. Parcelling writes the whole
 * object as a single JSON string and reads it back with Gson, so no field order has to be kept in
 * step by hand.
 */
package com.velbevel.devplayer.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * One live channel, movie or series of the Xtream-Codes player_api.php lists (or one M3U entry,
 * whose full URL is in streamUrl). Parcelled as its JSON.
 */
class StreamDataModel : Parcelable {
    @JvmField @SerializedName("num") var num: String? = null
    @JvmField @SerializedName("name") var name: String? = null
    @JvmField @SerializedName("stream_type") var streamType: String? = null
    @JvmField @SerializedName("stream_id") var streamId: String? = null
    @JvmField @SerializedName("series_id") var seriesId: String? = null
    @JvmField @SerializedName("stream_icon") var streamIcon: String? = null
    @JvmField @SerializedName("cover") var coverUrl: String? = null
    @JvmField @SerializedName("epg_channel_id") var epgChannelId: String? = null
    @JvmField @SerializedName("added") var added: String? = null
    @JvmField @SerializedName("category_id") var categoryId: String? = null
    /**
     * This field has no server key, so Gson writes and reads it under the name "categoryName" and
     * a value assigned in the app survives parcelling.
     */
    @JvmField var categoryName: String? = null
    @JvmField @SerializedName("tv_archive") var tvArchive: String? = null
    @JvmField @SerializedName("tv_archive_duration") var tvArchiveDuration: String? = null
    @JvmField @SerializedName("container_extension") var containerExtension: String? = null
    @JvmField @SerializedName("rating") var rating: String? = null
    @JvmField @SerializedName("plot") var plot: String? = null
    /**
     * Reads the answer's "description" key, which is kept apart from plot.
     */
    @JvmField @SerializedName("description") var plotFallback: String? = null
    @JvmField @SerializedName("cast") var cast: String? = null
    @JvmField @SerializedName("director") var director: String? = null
    @JvmField @SerializedName("genre") var genre: String? = null
    @JvmField @SerializedName("releaseDate") var releaseDate: String? = null
    /**
     * Reads the "episode_run_time" key into duration.
     */
    @JvmField @SerializedName("episode_run_time") var duration: String? = null
    @JvmField @SerializedName("youtube_trailer") var trailerUrl: String? = null
    @JvmField var backdropPaths: String? = null
    @JvmField var backdropUrl: String? = null
    /**
     * This field is set for M3U entries. When it is non-empty, streamIdOrUrl returns it; for
     * example streamId "12" with an empty streamUrl gives "12", while a URL here wins over the id.
     */
    @JvmField var streamUrl: String? = null

    /** Poster: the series cover, else the stream icon. */
    val posterUrl: String? get() = if (coverUrl.isNullOrEmpty()) streamIcon else coverUrl

    /** The stream id, or the full URL for M3U. */
    var streamIdOrUrl: String?
        get() = if (streamUrl.isNullOrEmpty()) streamId else streamUrl
        set(value) { streamUrl = value }

    /**
     * Returns 0 because the parcel carries only one string and no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * A new Gson is made on each call. posterUrl and streamIdOrUrl have no backing field, so only
     * the stored fields go into the JSON.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Gson().toJson(this))

    companion object CREATOR : Parcelable.Creator<StreamDataModel> {
        // Reads back the single string that writeToParcel wrote; any other read before it would
        // shift the parcel and break the decode.
        override fun createFromParcel(source: Parcel): StreamDataModel =
            Gson().fromJson(source.readString(), StreamDataModel::class.java)

        override fun newArray(size: Int): Array<StreamDataModel?> = arrayOfNulls(size)
    }
}
