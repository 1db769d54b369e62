/*
 * Gson model shared by the movie and series info calls; a series answer fills episodes while a
 * movie answer leaves it null, and any absent key stays null.
 */
package models

import com.google.gson.annotations.SerializedName
import com.velbevel.devplayer.models.EpisodeSeasonModel

/**
 * Answer of player_api.php get_vod_info (info + movie_data) and get_series_info (info + episodes,
 * keyed by season number).
 */
class VodInfoModel {
    @SerializedName("info")
    var info: Info? = null

    /**
     * Map keys are season numbers as text, such as "1", each pointing to that season's episode
     * list.
     */
    @SerializedName("episodes")
    var episodes: Map<String, ArrayList<EpisodeSeasonModel>>? = null

    class Info {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("plot")
        var plot: String? = null

        @SerializedName("description")
        var description: String? = null

        @SerializedName("director")
        var director: String? = null

        @SerializedName("cast")
        var cast: String? = null

        @SerializedName("genre")
        var genre: String? = null

        /**
         * alternate lets Gson accept either spelling, so both answer shapes fill releaseDate.
         */
        @SerializedName(value = "releasedate", alternate = ["releaseDate"])
        var releaseDate: String? = null

        /**
         * For series, episode_run_time lands in the same field as a movie's duration.
         */
        @SerializedName(value = "duration", alternate = ["episode_run_time"])
        var duration: String? = null

        @SerializedName("rating")
        var rating: String? = null

        @SerializedName("youtube_trailer")
        var youtubeTrailer: String? = null

        /**
         * A list of image paths rather than a single one.
         */
        @SerializedName("backdrop_path")
        var backdropPath: List<String>? = null
    }
}
