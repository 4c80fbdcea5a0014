/*
 * Typed navigation arguments for PersoninfoFragment: two required strings, code and tel, with no
 * defaults. toBundle writes them under those keys. fromBundle reads them back, throwing
 * IllegalArgumentException when a key is absent or holds null.
 */
package com.app.conversation.login

import android.os.Bundle
import androidx.navigation.NavArgs

data class PersoninfoFragmentArgs(
  val code: String,
  val tel: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("code", this.code)
    result.putString("tel", this.tel)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PersoninfoFragmentArgs {
      // Set before any read so values are unparcelled with the app's class loader.
      bundle.classLoader = PersoninfoFragmentArgs::class.java.classLoader
      val __code : String?
      if (bundle.containsKey("code")) {
        __code = bundle.getString("code")
        if (__code == null) {
          throw IllegalArgumentException("Argument \"code\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"code\" is missing and does not have an android:defaultValue")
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
      return PersoninfoFragmentArgs(__code, __tel)
    }
  }
}
