package com.norlelio.common72

import kotlinx.serialization.json.JsonPrimitive

private val String.primitive: JsonPrimitive
    get() = JsonPrimitive(this)

private val Number.primitive: JsonPrimitive
    get() = JsonPrimitive(this)

/**
 * A null Boolean becomes JsonNull.
 */
private val Boolean?.primitive: JsonPrimitive
    get() = JsonPrimitive(this)
