/*
 * A single-method callback through which the season dialog reports its pick.
 */
package app.interfaces

/** A season picked in the season dialog; [changed] is false when it was the season already shown. */
interface SeasonClickListener {
    fun onSeasonClick(seasonNum: Int, changed: Boolean)
}
