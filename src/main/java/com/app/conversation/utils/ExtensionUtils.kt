/*
 * Extension helpers for avatar and media URLs, timestamp units, duration text, amounts in
 * hundredths, lenient number parsing and activity launching. Relative avatar and media paths get
 * the configured vdomain prefix. The time helpers tell seconds from milliseconds by digit count,
 * and the money helpers treat integers as hundredths of a unit.
 */
package com.app.conversation.utils

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.app.conversation.R
import com.app.conversation.base.AppConfig
import com.app.conversation.base.BaseApplication
import com.app.conversation.image.TransformInfo
import java.math.BigDecimal

/**
 * 拓展函数
 */
fun ImageView.loadUserAvatar(url: Any?){
    val info = TransformInfo.Builder().createCircleShape()
    // A String that starts with "file:" or that StringUtil.isHttp accepts is used as is, and any
    // other value, including a non-String, is prefixed with vdomain.
    val avatar = if (url is String){
        if (!url.startsWith("file:") && !StringUtil.isHttp(url)){
            AppConfig.softConfig?.vdomain+url
        }else{
            url
        }
    }else{
        AppConfig.softConfig?.vdomain+url
    }
    ImageTransformUtil.loadImage(info,this,avatar,R.drawable.avatar_default)
}
fun String.mediaUrl():String{
    return AppConfig.softConfig?.vdomain+this
}
fun Long.millsToSecond():Long{
    // Units are judged by digit count: a 13-digit value such as 1234567890123 is divided to
    // 1234567890, and any other length is returned unchanged.
    return if (this.toString().length == 13){
        this/1000
    }else{
        this
    }
}
fun Long.secondToMills():Long{
    // Only a 10-digit value is multiplied by 1000, and every other length passes through
    // unchanged.
    return if (this.toString().length == 10){
        this*1000
    }else{
        this
    }
}
fun Context.getStatusBarHeight():Int{
    // The platform dimension is looked up by name, and a non-positive id means it was not found,
    // so 0 is returned.
    val resourceId = this.resources.getIdentifier("status_bar_height","dimen","android")
    return if (resourceId>0){
        this.resources.getDimensionPixelSize(resourceId)
    }else 0
}
fun String.isSelf():Boolean = this == BaseApplication.userId
fun Long.timeToStr():String{
    // Input is milliseconds and hours are not wrapped: 3725000 gives 3725 s, which is "01:02:05",
    // and 65000 gives "01:05" with no hour part.
    val s = this/1000
    val sec = s%60
    val min = (s/60)%60
    val hour = s/3600
    var secStr = sec.toString()
    if (secStr.length == 1){
        secStr = "0$secStr"
    }
    var minStr = min.toString()
    if (minStr.length == 1){
        minStr = "0$minStr"
    }
    return if (hour>0){
        var hourStr = hour.toString()
        if (hourStr.length == 1){
            hourStr = "0$hourStr"
        }
        "$hourStr:$minStr:$secStr"
    }else{
        "$minStr:$secStr"
    }
}
fun Context.getDivider():DividerItemDecoration{
    val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
    divider.setDrawable(ContextCompat.getDrawable(this,R.drawable.bg_view_line)!!)
    return divider
}
fun String.isValidPhone():Boolean{
    // Only the length of 11 characters is checked, not the characters themselves.
    return this.length == 11
}
fun String.toIntValue(defValue:Int = 0):Int{
    return try {
        this.toInt()
    }catch (e:Exception){
        e.printStackTrace()
        defValue
    }
}

fun String.toFloatValue(defValue:Float = 0f):Float{
    return try {
        this.toFloat()
    }catch (e:Exception){
        e.printStackTrace()
        defValue
    }
}

fun String.toMoneyFormat():String{
    return try {
        // The value is in hundredths: 1500 gives "15" and 1234 gives "12.34", and any exception
        // yields "0".
        val value = StringUtil.toInt(this)
        "${if (value % 100 == 0) String.format("%d", value / 100) else String.format("%.2f", value.toFloat() / 100)}"
    }catch (e:Exception){
        e.printStackTrace()
        "0"
    }
}
fun Int.toMoneyFormat():String{
    return "${if (this % 100 == 0) String.format("%d", this / 100) else String.format("%.2f", this.toFloat() / 100)}"
}
/**
 * xx元 --> xx分 * 100
 */
fun String.yuanString2Fen():Int{
    if (this.isEmpty()) return 0
    // BigDecimal keeps the decimal exact, then toInt drops any fraction, so "12.345" becomes 1234.
    // Non-numeric text throws NumberFormatException.
    return BigDecimal(this).multiply(BigDecimal(100)).toInt()
}
fun Any.toJson():String = GsonUtils.toJson(this)
//页面跳转
fun Context.entry(clz: Class<*>) = startActivity(Intent(this, clz))
fun Context.entry(intent: Intent) = startActivity(intent)
