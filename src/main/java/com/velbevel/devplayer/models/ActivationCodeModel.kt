/*
 * Gson fills the activation answer field by field; every field is nullable and stays null when the
 * answer leaves out its key.
 */
package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/** Answer of the activation lookup (sw.php?login=): the login it unlocks. */
class ActivationCodeModel {
    @SerializedName("status") var status: String? = null
    @SerializedName("username") var username: String? = null
    @SerializedName("password") var password: String? = null
    @SerializedName("url") var url: String? = null
}
