/*
 * Gson fills each field of a client record from its JSON key, and a field stays null when its key
 * is missing.
 */
package com.velbevel.devplayer.firebase.models

import com.google.gson.annotations.SerializedName

/** The client record answered by clients/<key>. */
class User {
    @SerializedName("name") var name: String? = null
    @SerializedName("url") var url: String? = null
    @SerializedName("active") var active: Boolean? = null
}
