/*
 * Carries the phone number and code type into the verify-code screen as navigation arguments, read
 * from and written to a Bundle under the keys "tel" and "codeType". fromBundle rejects a Bundle
 * that lacks either key, or holds a null "tel", with IllegalArgumentException, and toBundle writes
 * both keys back so a round trip returns an equal instance.
 */
package com.app.conversation.login

import android.os.Bundle
import androidx.navigation.NavArgs

data class InputVerifyCodeFragmentArgs(val tel: String, val codeType: Int) : NavArgs {
    companion object {
        @JvmStatic

        fun fromBundle(bundle: Bundle): InputVerifyCodeFragmentArgs {
            // Sets the class loader so the Bundle's contents are unparcelled with the app's loader
            // before any key is read.
            bundle.classLoader = InputVerifyCodeFragmentArgs::class.java.classLoader
            if (!bundle.containsKey("tel")) {
                throw IllegalArgumentException("Required argument \"tel\" is missing and does not have an android:defaultValue")
            } else {
                val tel : String? = bundle.getString("tel")
                if (tel == null){
                    throw IllegalArgumentException("Argument \"tel\" is marked as non-null but was passed a null value.")
                }else {
                    if (!bundle.containsKey("codeType")) {
                        throw IllegalArgumentException("Required argument \"codeType\" is missing and does not have an android:defaultValue")
                    } else {
                        // The key is known to exist here, but Bundle.getInt falls back to 0 if the
                        // stored value is not an Int.
                        val codeType = bundle.getInt("codeType")
                        return InputVerifyCodeFragmentArgs(
                            tel,
                            codeType
                        )
                    }
                }
            }
        }
    }


    fun toBundle() : Bundle{
        var result = Bundle()
        result.putString("tel", this.tel )
        result.putInt("codeType", this.codeType )
        return result
    }
}
