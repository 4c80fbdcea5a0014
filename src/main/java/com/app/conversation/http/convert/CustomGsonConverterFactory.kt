package com.app.conversation.http.convert

import com.app.conversation.http.ErrorCode
import com.app.conversation.http.modules.NetException
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads the server's envelope {"code": int, "msg": string, "data": ...}: with code 0 the data part
 * is converted to the declared type (absent or null data gives null); any other code throws a
 * NetException with that code and msg, which reaches HttpCallback.onFailure or the suspend caller.
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        return EnvelopeConverter<Any>(gson, type)
    }

    private class EnvelopeConverter<T>(private val gson: Gson, private val type: Type) : Converter<ResponseBody, T?> {
        override fun convert(value: ResponseBody): T? {
            value.use {
                val root = JsonParser.parseString(it.string()).asJsonObject
                val code = root.get("code")?.takeIf { c -> !c.isJsonNull }?.asInt
                    ?: throw NetException(-1, "no code in reply")
                val msg = root.get("msg")?.takeIf { m -> !m.isJsonNull }?.asString
                if (code != ErrorCode.NO_ERROR) {
                    throw NetException(code, msg)
                }
                val data = root.get("data")
                if (data == null || data.isJsonNull) {
                    return null
                }
                @Suppress("UNCHECKED_CAST")
                val adapter = gson.getAdapter(TypeToken.get(type)) as com.google.gson.TypeAdapter<T>
                return adapter.fromJsonTree(data)
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(): CustomGsonConverterFactory = CustomGsonConverterFactory(Gson())
    }
}
