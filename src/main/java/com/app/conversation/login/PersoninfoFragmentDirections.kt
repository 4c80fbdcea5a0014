/*
 * Builds the navigation action from the person-info screen to the set-password screen. It packs
 * the three string values into a Bundle under the keys "ucode", "tel" and "code", and
 * SetPasswordFragmentArgs.fromBundle reads them back by those same keys.
 */
package com.app.conversation.login

import android.os.Bundle
import androidx.navigation.NavDirections
import com.app.conversation.R

class PersoninfoFragmentDirections private constructor() {
  private data class ActionPersoninfoFragmentToSetPasswordFragment(
    val ucode: String,
    val tel: String,
    val code: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_personinfoFragment_to_setPasswordFragment

    /**
     * Each read builds a new Bundle, so changing a returned Bundle does not alter this action's
     * values.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("ucode", this.ucode)
        result.putString("tel", this.tel)
        result.putString("code", this.code)
        return result
      }
  }

  companion object {
    fun actionPersoninfoFragmentToSetPasswordFragment(
      ucode: String,
      tel: String,
      code: String
    ): NavDirections =
        ActionPersoninfoFragmentToSetPasswordFragment(ucode, tel, code)
  }
}
