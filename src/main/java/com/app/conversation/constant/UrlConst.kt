/*
 * Collects the server base address and the relative endpoint paths for the requests the client
 * sends, with each path labelled by the action it performs. BASE_URL and APK_DOWNLOAD are plain
 * vals, while every endpoint path is a const val. Only the paths can therefore be used as
 * compile-time constants, such as annotation arguments.
 */
package com.app.conversation.constant

/**
 * 发送请求接口的URL
 */

object UrlConst {

    /**
     * Ends in a slash and has no path of its own. Under standard relative URL resolution, paths
     * with a leading slash, such as "/base/soft/config", and paths without one, such as
     * "user/login/pwd", both resolve directly under the host root. Plain string concatenation
     * would instead give the leading-slash paths a double slash.
     */
    val BASE_URL = "https://client.app.example/"


    //验证码获取
    const val GET_VERIFY_CODE = "base/verify/code"

    //自动刷新token
    const val AUTO_REFRESH_TOKEN = "user/login/auto"

    //注册
    const val REGISTER = "user/register/done"

    //验证码校验
    const val CHECK_VERIFY_CODE = "base/verify/check"

    //验证手机号是否存在
    const val CHECK_PHONE = "user/register/check"

    //密码登录
    const val LOGIN_BY_PASSWORD = "user/login/pwd"

    //验证码登录
    const val LOGIN_BY_SMS = "user/login/sms"
    //设置密码
    const val SET_PASSWORD = "user/profile/pwd"


    //获取当前用户信息
    const val USER_DETAIL = "user/profile/detail"

    //获取我的名片
    const val USER_PROFILE = "user/profile/home"
    //获取我的名片收费接口
    const val USER_PROFILE_PAY = "user/profile/friend_me"
    //获取软件配置
    const val GET_SOFT_CONFIG = "/base/soft/config"

    //获取联系人列表
    const val FRIEND_LIST = "user/contact/friend"

    //获取新的朋友列表
    const val FRIEND_NEW_LIST = "user/contact/new"

    //好友验证
    const val FRIEND_VERIFY = "user/friend/verify"

    //创建群聊
    const val CREATE_GROUP = "im/groups/create"

    //更新用户信息
    const val UPDATE_USER_INFO = "user/profile/update"

    //搜索联系人
    const val FIND_CONTACTS = "user/contact/find"

    //获取群组信息
    const val VIEW_GROUP = "im/groups/view"

    //获取热门群
    const val GET_OPEN_GROUP = "im/groups/hot"

    //获取阿里云oss临时令牌
    const val GET_OSS_TOKEN = "base/upload/oss_token"

    //申请加群
    const val GROUP_JOIN = "im/groups/join"

    //获取群组详情
    const val GROUP_DETAIL = "im/groups/detail"

    //获取群组聊天记录
    const val MSG_LIST = "/im/groups/msg"

    //清理群足迹
    const val DELETE_FOOTPRINT = "/im/groups/footprint"

    //解密二维码
    const val DECODE_SHARE_CODE = "/base/code/decode"

    //简单的群详情
    const val GROUP_SIMPLE = "im/groups/simple"

    //申请添加好友
    const val ADD_FRIEND = "user/friend/apply"

    //获取群列表
    const val OPEN_GROUP_LIST = "/im/groups/lists"

    //获取联系人消息数量
    const val GET_CONTACTS_MESSAGES = "user/contact/count"
    //修改手机号
    const val MODIFY_PHONE = "user/profile/tel"

    //获取我的足迹
    const val MY_FOOTPRINT = "/user/profile/pugs"
    //计算两人之间的距离
    const val ADD_FRIEND_DISTANCE = "user/friend/distance"
    //获取群足迹
    const val GROUP_FOOTPRINTS = "im/groups/pugs"
    //修改群聊设置
    const val GROUP_SET = "/im/groups/top_mset"
    //获取群成员
    const val GROUP_MEMBER = "/im/groups/members"
    //更新群信息
    const val GROUP_UPDATE = "/im/groups/update"

    //删除好友
    const val DELETE_FRIEND = "user/friend/del"

    //扩充资料
    const val UPDATE_SOCIAL = "user/profile/social"
    //退出群聊
    const val GROUP_LEAVE = "/im/groups/leave"

    //修改地理位置
    const val UPLOAD_LOCATION = "user/profile/latlon"
    //我的钱包
    const val MY_WALLET = "user/profile/capital"
    //绑定支付宝
    const val BIND_ALIPAY = "user/profile/ali"
    //提现
    const val CASH_WITHDRAW = "user/profile/withdrawals"
    //资金记录
    const val CASH_RECORD = "user/capital/record"
    //下载页面
    val APK_DOWNLOAD = "www.baidu.com"

    //支付信息获取
    const val PAY_INFO = "order/product/buy"

    //支付结果校验
    const val PAY_CHECK = "order/product/check"



}
