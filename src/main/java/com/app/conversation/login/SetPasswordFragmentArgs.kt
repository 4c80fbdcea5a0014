/*
 * Holds the three required string arguments for SetPasswordFragment and converts them to and from
 * a Bundle under the keys "ucode", "tel" and "code". toBundle writes all three values. fromBundle
 * reads them back and throws IllegalArgumentException if any key is absent or maps to null.
 */
package com.app.conversation.login

import android.os.Bundle
import androidx.navigation.NavArgs

data class SetPasswordFragmentArgs(
  val ucode: String,
  val tel: String,
  val code: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("ucode", this.ucode)
    result.putString("tel", this.tel)
    result.putString("code", this.code)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SetPasswordFragmentArgs {
      bundle.classLoader = SetPasswordFragmentArgs::class.java.classLoader
      // Keys are checked in the order ucode, tel, code, and the first failure throws; for example,
      // a bundle holding only "ucode" fails on the missing "tel".
      val __ucode : String?
      if (bundle.containsKey("ucode")) {
        __ucode = bundle.getString("ucode")
        if (__ucode == null) {
          throw IllegalArgumentException("Argument \"ucode\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"ucode\" is missing and does not have an android:defaultValue")
      }
      val __tel : String?
      if (bundle.containsKey("tel")) {
        __tel = bundle.getString("tel")
        if (__tel == null) {
          throw IllegalArgumentException("Argument \"tel\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"tel\" is missing and does not have an android:defaultValue")
      }
      val __code : String?
      if (bundle.containsKey("code")) {
        __code = bundle.getString("code")
        if (__code == null) {
          throw IllegalArgumentException("Argument \"code\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"code\" is missing and does not have an android:defaultValue")
      }
      return SetPasswordFragmentArgs(__ucode, __tel, __code)
    }
  }
}
