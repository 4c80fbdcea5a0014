/*
 * Bundles a member's info with an optional QR string and group information.
 */
package com.app.conversation.bean

class UserProfile(val member: UserInfoBean, val qr: String? = null,
                  val group_info: GroupBean ? = null)
