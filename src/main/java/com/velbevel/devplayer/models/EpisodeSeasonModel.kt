/*
 * Holds one episode as Gson reads it, with its image and plot nested in an Info object. Two
 * getters lift those out of Info. The class is Serializable so the whole episode can travel as an
 * intent extra.
 */
package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One episode of get_series_info. */
class EpisodeSeasonModel : Serializable {
    @JvmField @SerializedName("id") var id: String? = null
    @JvmField @SerializedName("container_extension") var containerExtension: String? = null
    @JvmField @SerializedName("episode_num") var episodeNum: String? = null
    @JvmField @SerializedName("title") var title: String? = null
    @JvmField @SerializedName("season") var season: String? = null
    @JvmField @SerializedName("info") var info: Info? = null

    /**
     * The image and plot getters return null when info is missing, so a caller gets no value
     * rather than an error.
     */
    val image: String? get() = info?.movieImage
    val plot: String? get() = info?.plot

    /**
     * Info must be Serializable too, because Java serialization of the episode writes this nested
     * object as well and fails on any field that is not.
     */
    class Info : Serializable {
        @JvmField @SerializedName("movie_image") var movieImage: String? = null
        @JvmField @SerializedName("plot") var plot: String? = null
        @JvmField @SerializedName("duration") var duration: String? = null
    }
}
