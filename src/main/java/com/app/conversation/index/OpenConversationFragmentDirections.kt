/*
 * Builds the navigation action that carries url, type, title, desc and invite from the
 * open-conversation screen to the create-open-conversation screen. The companion factory wraps the
 * five values in a private data class, whose actionId names the destination action and whose
 * arguments getter packs them into a Bundle.
 */
package com.app.conversation.index

import android.os.Bundle
import androidx.navigation.NavDirections
import com.app.conversation.R

/**
 * The private constructor blocks instances, so callers go through the companion factory.
 */
class OpenConversationFragmentDirections private constructor() {
    companion object {
        fun actionOpenConversationFragmentToCreateOpenConversationFragment(
            url: String,
            type: Int,
            title: String,
            desc: String,
            invite: Int
        ): NavDirections =
            ActionOpenConversationFragmentToCreateOpenConversationFragment(
                url,
                type,
                title,
                desc,
                invite
            )
    }

    private data class ActionOpenConversationFragmentToCreateOpenConversationFragment(
        val url: String,
        val type: Int,
        val title: String,
        val desc: String,
        val invite: Int
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_openConversationFragment_to_createOpenConversationFragment

        /**
         * Each read builds a fresh Bundle, with the two Int values stored via putInt and the three
         * strings via putString under fixed keys.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putString("url", this.url)
            result.putInt("type", type)
            result.putString("title", title)
            result.putString("desc", desc)
            result.putInt("invite", invite)
            return result
        }
    }
}
