/*
 * Holds a user's discover_me setting together with a latitude and longitude pair.
 */
package com.app.conversation.bean

data class UserSocialBean(val discover_me: Int, val lat: Double,
                          val lon: Double)
