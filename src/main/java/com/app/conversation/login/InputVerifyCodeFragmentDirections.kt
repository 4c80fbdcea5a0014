/*
 * Builds the navigation action from the verify-code screen to the person-info screen, putting the
 * code and phone number into its argument Bundle. The private constructor and private action class
 * leave the companion factory, which returns a plain NavDirections, as the only way to create it.
 */
package com.app.conversation.login

import android.os.Bundle
import androidx.navigation.NavDirections
import com.app.conversation.R

class InputVerifyCodeFragmentDirections private constructor() {
    private data class ActionInputVerifyCodeFragmentToPersoninfoFragment(val code: String, val tel: String) : NavDirections {
        override val actionId: Int = R.id.action_inputVerifyCodeFragment_to_personinfoFragment

        /**
         * A custom getter, so a fresh Bundle is built on every read.
         */
        override val arguments: Bundle get() {
            var result = Bundle()
            result.putString("code", this.code)
            result.putString("tel", this.tel)
            return result
        }

    }

    companion object {
        fun actionInputVerifyCodeFragmentToPersoninfoFragment(code: String, tel: String): NavDirections = ActionInputVerifyCodeFragmentToPersoninfoFragment(code, tel)
    }
}
