/*
 * Builds the navigation action from the cash screen to the withdraw screen. The companion factory
 * returns plain NavDirections and hides the private data class. Each time its arguments getter is
 * read, it packs cash, isBind and aliAvatar into a fresh Bundle under fixed string keys.
 */
package com.app.conversation.index

import android.os.Bundle
import androidx.navigation.NavDirections
import com.app.conversation.R

class CashFragmentDirections private constructor() {
  private data class ActionCashFragmentToWithdrawFragment(
    public val cash: Int,
    public val isBind: Boolean,
    public val aliAvatar: String,
  ) : NavDirections {
    /**
     * Identifies the navigation graph action that findNavController().navigate follows.
     */
    override public val actionId: Int =
        R.id.action_cashFragment_to_withdrawFragment

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("cash", this.cash)
        result.putBoolean("isBind", this.isBind)
        result.putString("aliAvatar", this.aliAvatar)
        return result
      }
  }

  public companion object {
    public fun actionCashFragmentToWithdrawFragment(
      cash: Int,
      isBind: Boolean,
      aliAvatar: String,
    ): NavDirections = ActionCashFragmentToWithdrawFragment(cash, isBind, aliAvatar)
  }
}
