/*
 * Wraps the listing array, and epgListings is null when the answer has no epg_listings key.
 */
package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/** The short EPG answer of player_api.php. */
class SingleEPGModel {
    @SerializedName("epg_listings") var epgListings: List<EpgListing>? = null
}
