/*
 * Gson model of the account answer; every field is a nullable String, so counts and the expiry
 * must be parsed by the caller.
 */
package models

import com.google.gson.annotations.SerializedName

/**
 * The account part of the Xtream-Codes player_api.php answer.
 */
class AccountInfoModel {
    @SerializedName("user_info")
    var userInfo: UserInfo? = null

    class UserInfo {
        @SerializedName("username")
        var username: String? = null

        @SerializedName("status")
        var status: String? = null

        /** Expiry as Unix seconds; null or empty for an account that never expires. */
        @SerializedName("exp_date")
        var expDate: String? = null

        /**
         * Connection counts arrive as text, for example "1" and "2", not numbers.
         */
        @SerializedName("active_cons")
        var activeCons: String? = null

        @SerializedName("max_connections")
        var maxConnections: String? = null
    }
}
