package com.melviren.trx.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * A service item
 *
 * @property id service id
 * @property title service title
 * @property description service description
 * @property importantToKnow service important description
 * @property icon the icon for the service
 * @property collectionPointTitle the title of collection
 * @property collectionPointCode the code of collection
 * @property price the price of the service, if any
 */
data class Service(

        @Json(name = "id")
        val id: Int,

        @Json(name = "title")
        val title: String,

        @Json(name = "description")
        val description: String,

        @Json(name = "important_to_know")
        val importantToKnow: String,

        @Json(name = "icon")
        val icon: String,

        @Json(name = "collection_point_title")
        val collectionPointTitle: String,

        @Json(name = "collection_point_code")
        val collectionPointCode: String,

        @Json(name = "price")
        val price: Double?

    ) : Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization accept instances written before compatible
     * field changes. Changing this value makes previously serialized Service objects fail to
     * deserialize with InvalidClassException.
     */
    companion object {
        private const val serialVersionUID = 123L
    }
}
