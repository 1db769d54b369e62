/*
 * Gson fills the three keyed category fields from the answer, while streamType has no key of the
 * answer and stays null until the code assigns it.
 */
package com.velbevel.devplayer.models

import com.google.gson.annotations.SerializedName

/** One category of player_api.php get_live/vod/series_categories (or a playlist category). */
class CategoryModel {
    @JvmField @SerializedName("category_id") var categoryId: String? = null
    @JvmField @SerializedName("category_name") var categoryName: String? = null
    @JvmField @SerializedName("parent_id") var parentId: String? = null
    @JvmField var streamType: String? = null
}
