/*
 * Serializes any value by looking up a serializer for its runtime class at encode time; decoding
 * always throws. A contextual serializer registered in the encoder's module takes precedence.
 * Otherwise the class's own generated serializer is used, and that lookup throws for classes
 * without one.
 */
package com.norlelio.common72

import kotlinx.serialization.ContextualSerializer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.serializer

@ExperimentalSerializationApi
internal class DynamicLookupSerializer : KSerializer<Any> {
    /**
     * A contextual descriptor, so the schema does not describe one fixed class.
     */
    override val descriptor = ContextualSerializer(Any::class, null, emptyArray()).descriptor

    @OptIn(InternalSerializationApi::class)
    override fun serialize(encoder: Encoder, value: Any) {
        val serializer =
            encoder.serializersModule.getContextual(value::class) ?: value::class.serializer()
        @Suppress("UNCHECKED_CAST")
        encoder.encodeSerializableValue(serializer as SerializationStrategy<Any>, value)
    }

    override fun deserialize(decoder: Decoder): Any {
        throw IllegalStateException("Unsupported")
    }
}
