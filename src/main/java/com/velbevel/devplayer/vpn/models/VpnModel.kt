/*
 * Holds one VPN profile and moves it between screens as a Parcelable that is written field by
 * field.
 */
package com.velbevel.devplayer.vpn.models

import android.os.Parcel
import android.os.Parcelable

/** One saved VPN profile, a row of DatabaseHelper's vpntable; passed to ConnectVpnActivity as "model". */
class VpnModel() : Parcelable {
    /**
     * Stays 0 in a new model until a row value is assigned.
     */
    @JvmField var id: Int = 0
    @JvmField var fileName: String? = null
    @JvmField var filePath: String? = null
    @JvmField var username: String? = null
    @JvmField var password: String? = null
    @JvmField var profileName: String? = null
    @JvmField var certificateType: String? = null

    /**
     * Reads in exactly the order writeToParcel writes, id first and then the six strings. Changing
     * one order without the other shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        fileName = parcel.readString()
        filePath = parcel.readString()
        username = parcel.readString()
        password = parcel.readString()
        profileName = parcel.readString()
        certificateType = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(fileName)
        dest.writeString(filePath)
        dest.writeString(username)
        dest.writeString(password)
        dest.writeString(profileName)
        dest.writeString(certificateType)
    }

    /**
     * Returns 0 because only plain values go into the parcel.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VpnModel> {
        /**
         * Delegates to the Parcel constructor, so the read order lives in one place.
         */
        override fun createFromParcel(parcel: Parcel): VpnModel = VpnModel(parcel)
        override fun newArray(size: Int): Array<VpnModel?> = arrayOfNulls(size)
    }
}
