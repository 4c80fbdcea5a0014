package com.app.conversation.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Keeps a list of names (Content.target_unames) in one column as a JSON array; null stays null.
 */
class StringArrayConverter {

    @TypeConverter
    fun objectToString(list: MutableList<String>?): String? {
        return if (list == null) null else Gson().toJson(list)
    }

    @TypeConverter
    fun stringToObject(value: String?): MutableList<String>? {
        return if (value == null) null else Gson().fromJson(value, object : TypeToken<MutableList<String>>() {}.type)
    }
}
