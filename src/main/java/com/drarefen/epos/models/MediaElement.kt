/*
 * Represents a media item that can be built from a JSON object or rebuilt from an Android Parcel.
 * The JSON constructor reads each key with opt getters, and it builds the nested Artists and
 * Metadata values from their sub-objects, using an empty object when a sub-object is absent.
 * writeToParcel writes six strings and then hands the same parcel to Artists and then Metadata.
 * Each Creator must read back in exactly that order.
 */
package com.drarefen.epos.models

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * As a data class, two elements are equal only when all eight properties match, including the
 * nested Artists and Metadata values.
 */
data class MediaElement(
        val description: String,
        val id         : String,
        val imageUrl   : String,
        val type       : String,
        val album      : String,
        val name       : String,
        val artists    : Artists,
        val metadata   : Metadata) : Parcelable {

    // Creator -----------------------------------------------------------------------------------

    companion object {

        @JvmField
        val CREATOR = Creator()
    }

    /**
     * Create a new MediaElement from its json object.
     *
     * @param json JSON object of the MediaElement
     */
    constructor(json: JSONObject) :this(
            json.optString("description"),
            json.optString("id"),
                // picture url key can be either "imageUrl" or "imageURL"
                json.optString("imageUrl").ifEmpty { json.optString("imageURL") },
            json.optString("type"),
            json.optString("album"),
            json.optString("name"),
            Artists(json.optJSONObject("artists") ?: JSONObject()),
            Metadata(json.optJSONObject("metadata") ?: JSONObject()))

    // Methods -----------------------------------------------------------------------------------

    override fun describeContents() : Int {
        // Zero declares that the parcel holds no special objects such as file descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

        // This write order is the read order that Creator.createFromParcel relies on. Reordering
        // only one side silently swaps values, for example putting the id into description.
        dest.writeString(description)
        dest.writeString(id)
        dest.writeString(imageUrl)
        dest.writeString(type)
        dest.writeString(album)
        dest.writeString(name)

        // The nested values write into the same parcel after the six strings, so createFromParcel
        // must read Artists before Metadata.
        artists.writeToParcel(dest, flags)
        metadata.writeToParcel(dest, flags)
    }

    // -- Classes --------------------------------------------------------------------------------

    class Creator : Parcelable.Creator<MediaElement> {

        override fun createFromParcel(source: Parcel) : MediaElement {
            // Each readString is forced with !!, so a parcel that holds a null string throws
            // NullPointerException instead of producing an element.
            return MediaElement(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    Artists.CREATOR.createFromParcel(source),
                    Metadata.CREATOR.createFromParcel(source))
        }

        override fun newArray(size: Int) : Array<MediaElement?> {
            // The array starts with every slot null; the framework fills it when it reads typed
            // arrays.
            return arrayOfNulls(size)
        }
    }

    /**
     * Keeps only the name taken from the artists sub-object.
     */
    data class Artists(val name : String) : Parcelable {

        // Creator -------------------------------------------------------------------------------

        companion object {

            @JvmField
            val CREATOR = Creator()
        }

        // Constructors --------------------------------------------------------------------------

        /**
         * Create a new MediaElement.Artists from its JSON object.
         *
         * @param json JSON object of the MediaElement.Artists
         */
        constructor(json: JSONObject) : this(json.optString("name"))

        // Methods -------------------------------------------------------------------------------

        override fun describeContents() : Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Writes one string, which createFromParcel reads back as the whole object.
            dest.writeString(name)
        }

        // Classes -------------------------------------------------------------------------------

        class Creator : Parcelable.Creator<Artists> {

            override fun createFromParcel(parcel: Parcel) : Artists {
                return Artists(parcel.readString()!!)
            }

            override fun newArray(size: Int) : Array<Artists?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * explicit comes from optBoolean, so it is false when the key is missing or cannot be read as
     * a boolean.
     */
    data class Metadata(val explicit  : Boolean,
                        val service   : String,
                        val container : String) : Parcelable {

        // Creator -------------------------------------------------------------------------------

        companion object {

            @JvmField
            val CREATOR = Creator()
        }

        // Constructors --------------------------------------------------------------------------

        /**
         * Create a new MediaElement.Metadata from its JSON object.
         *
         * @param json JSON object of the MediaElement.Metadata
         */
        constructor(json: JSONObject) : this(
                json.optBoolean("explicit"),
                json.optString("service"),
                json.optString("container"))

        // Methods -------------------------------------------------------------------------------

        override fun describeContents() : Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {

            // Parcel has no boolean write here, so the flag is stored as 1 or 0, and
            // createFromParcel treats any nonzero int as true.
            dest.writeInt(if (explicit) 1 else 0)

            dest.writeString(service)
            dest.writeString(container)
        }

        // Classes -------------------------------------------------------------------------------

        class Creator : Parcelable.Creator<Metadata> {

            override fun createFromParcel(parcel: Parcel) : Metadata {
                // Reads the int flag first, then service, then container, mirroring writeToParcel;
                // a different order would misread the strings.
                return Metadata(
                        parcel.readInt() != 0,
                        parcel.readString()!!,
                        parcel.readString()!!)
            }

            override fun newArray(size: Int) : Array<Metadata?> {
                return arrayOfNulls(size)
            }
        }
    }
}
