/*
 * Serializes arbitrary values into JSON by turning them into a JsonElement tree and passing that
 * to a JsonEncoder; decoding always throws. Maps become objects with stringified keys, lists and
 * arrays become arrays, and numbers and booleans stay primitive. Anything else, including null,
 * becomes its toString() text.
 */
package com.norlelio.common72

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class AnySerializer : KSerializer<Any> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("Any")
    /**
     * The cast means only a JSON format can use this serializer; any other encoder throws
     * ClassCastException.
     */
    override fun serialize(encoder: Encoder, value: Any) {
        (encoder as JsonEncoder).encodeJsonElement(value.asJson())
    }

    override fun deserialize(decoder: Decoder): Any {
        throw IllegalStateException("Unsupported")
    }

    private fun Any?.asJson(): JsonElement {
        return when (this) {
            is Map<*, *> -> JsonObject(entries.associate { it.key.toString() to it.value.asJson() })
            is List<*> -> JsonArray(map { it.asJson() })
            is Array<*> -> JsonArray(map { it.asJson() })
            is Number -> JsonPrimitive(this)
            is Boolean -> JsonPrimitive(this)
            else -> JsonPrimitive(this.toString())
        }
    }
}
