/*
 * Reads arbitrary JSON into plain Kotlin values: arrays become lists, objects become
 * insertion-ordered maps, and strings, booleans and numbers become String, Boolean, Long or
 * Double. JSON null becomes null, and read recurses for nested values.
 */
package com.qihoo.frame.utils.util

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

object ObjectTypeAdapter: TypeAdapter<Any?>() {
    override fun read(input: JsonReader): Any? {
        // Tokens other than the start of a value, such as END_DOCUMENT or NAME, reach the else
        // branch and throw IllegalStateException.
        when (input.peek()) {
            JsonToken.BEGIN_ARRAY -> {
                val list: MutableList<Any?> = ArrayList()
                input.beginArray()
                while (input.hasNext()) {
                    val itemValue = read(input)
                    // Null elements are dropped, so [1, null, 2] reads as a list of two Longs.
                    itemValue?.let {
                        list.add(it)
                    }
                }
                input.endArray()
                return list
            }
            JsonToken.BEGIN_OBJECT -> {
                val map: MutableMap<String, Any> = LinkedTreeMap()
                input.beginObject()
                while (input.hasNext()) {
                    // the member name precedes its value in the stream
                    val name = input.nextName()
                    val value = read(input)
                    // Members whose value is null are left out of the map, so {"a": null} reads as
                    // an empty map.
                    value?.let {
                        map[name] = it
                    }
                }
                input.endObject()
                return map
            }
            JsonToken.STRING -> return input.nextString()
            JsonToken.NUMBER -> {
                val numberString = input.nextString()
                // The literal text decides the type: "42" becomes Long 42, while "1.5" or "1e3"
                // become Double.
                return if (numberString.contains(".") || numberString.contains("e") || numberString.contains("E")) {
                    numberString.toDouble()
                } else {
                    numberString.toLong()
                }
            }
            JsonToken.BOOLEAN -> return input.nextBoolean()
            JsonToken.NULL -> {
                input.nextNull()
                return null
            }
            else -> throw IllegalStateException()
        }
    }

    override fun write(output: JsonWriter, any: Any?) {
    }

    private val FACTORY: TypeAdapterFactory = object : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
            return if (type.rawType == Any::class.java) {
                ObjectTypeAdapter as TypeAdapter<T>
            } else {
                null
            }
        }
    }
}
