/*
 * Wraps the three navigation actions that leave the account screen as argument-free NavDirections.
 * The private constructor means the companion functions are the only way to obtain them, and each
 * returns a new ActionOnlyNavDirections for its action id.
 */
package com.app.conversation.index

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.app.conversation.R

class ModifyPhoneAndPasswordDirections private constructor() {
  companion object {
    public fun actionModifyPhoneAndPasswordToModifyPhoneFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_modifyPhoneAndPassword_to_modifyPhoneFragment)

    public fun actionModifyPhoneAndPasswordToModifyPasswordFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_modifyPhoneAndPassword_to_modifyPasswordFragment)

    public fun actionModifyPhoneAndPasswordToRemoveAccountFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_modifyPhoneAndPassword_to_removeAccountFragment)
  }
}
