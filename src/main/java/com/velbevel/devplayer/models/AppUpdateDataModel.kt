/*
 * Gson fills both fields from the update file, and url takes its value from either the "url" key
 * or the "apk_url" key.
 */
package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/** The update file (sw.json): the online version and where to get it. */
class AppUpdateDataModel {
    @SerializedName("version") var version: String? = null
    @SerializedName(value = "url", alternate = ["apk_url"]) var url: String? = null
}
