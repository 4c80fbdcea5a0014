package com.app.conversation.bean

/**
 * 手机状态
 * @param is_exists 手机号是否已存在 1=已存在，0=不存在
 * @param inited_pwd 手机标识是否初始化 1=已初始化，0=未初始化
 */
data class PhoneStatus(val is_exists: Int, val inited_pwd: Int) {

}
