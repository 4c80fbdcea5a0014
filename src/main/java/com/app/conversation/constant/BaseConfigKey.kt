/*
 * Holds string constants used as configuration keys and a system group identifier.
 */
package com.app.conversation.constant

/**
 * 配置的key
 */
object BaseConfigKey {
    const val SRV_TIME_INTERVAL : String = "srv_time_interval"      //服务器与本地差值
    const val SYSTEM_GROUP_ID : String = "0"                     //app内系统信息
}
