/*
 * Builds the navigation actions that leave the code-login screen. The password-login action
 * carries no arguments, while the code-entry action carries the phone number and code type. The
 * private constructor leaves the companion functions as the only way to get these objects.
 */
package com.app.conversation.login

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.app.conversation.R

class LoginByVerifyCodeFragmentDirections private constructor() {
  private data class ActionLoginByVerifyCodeFragmentToInputVerifyCodeFragment(
    val tel: String,
    val codeType: Int
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_loginByVerifyCodeFragment_to_inputVerifyCodeFragment

    /**
     * A fresh Bundle is built on each read. Its keys "tel" and "codeType" are the names the
     * destination reads the values by.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("tel", this.tel)
        result.putInt("codeType", this.codeType)
        return result
      }
  }

  companion object {
    fun actionLoginByVerifyCodeFragmentToLoginByPasswordFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginByVerifyCodeFragment_to_loginByPasswordFragment)

    fun actionLoginByVerifyCodeFragmentToInputVerifyCodeFragment(tel: String, codeType: Int):
        NavDirections = ActionLoginByVerifyCodeFragmentToInputVerifyCodeFragment(tel, codeType)
  }
}
