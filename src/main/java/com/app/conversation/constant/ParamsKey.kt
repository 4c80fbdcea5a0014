/*
 * Holds the shared string keys for request parameters and for values the app stores or passes
 * around. Blank lines group them by position only. Callers read a property such as ParamsKey.tel
 * instead of writing the literal. A property can therefore be renamed without touching its string,
 * while changing a string changes it everywhere at once.
 */
package com.app.conversation.constant

/**
 * 统一参数key管理
 */
object ParamsKey {
    /**
     * Each member is a plain val, not a const val. It is read through a getter at runtime and
     * cannot appear where Kotlin requires a compile-time constant, such as an annotation argument.
     */
    val pwd = "pwd"
    val tel = "tel"
    val area_code = "area_code"
    val version = "version"
    val device = "device"
    val device_id = "device_id"
    val device_info = "device_info"
    val push_token = "push_token"
    val brand = "brand"

    val lon = "lon"
    val lat = "lat"
    val v = "v"
    val ctype = "ctype"

    val code = "code"
    /**
     * The four dialog keys here and below use hyphens, so the string differs from the property
     * name: dialog_time holds "dialog-time", and dialog_token holds "dialog-access-token", not
     * "dialog-token".
     */
    val dialog_time = "dialog-time"

    val dialog_key = "dialog-key"
    val dialog_token = "dialog-access-token"
    val access_token = "access_token"
    val request_time = "request_time"

    val select_type = "select_type"
    val max_select = "max_select"
    val select_list = "select_list"
    val select_result = "select_result"

    val urls = "urls"
    val index = "index"
    /**
     * location_lat and location_lon are strings separate from lat and lon, so a value written
     * under one pair is not found by reading the other.
     */
    val location_lat = "location_lat"
    val location_lon = "location_lon"

    val oss_token_file = "oss_token_file"
    val oss_token_value = "oss_token_value"

    val ucode = "ucode"

    val msex = "msex"
    val avatar = "avatar"
    val birthday = "birthday"
    val job = "job"
    val nickname = "nickname"
    val about = "about"

    val init = "init"
    /**
     * Values are case sensitive and some keep camel case, as userTokenBean, userInfo and
     * friendInfo do, so the exact casing must match wherever the key is read back.
     */
    val userTokenBean = "userTokenBean"
    val dialog_refresh_token = "dialog-refresh-token"
    val refresh_token = "refresh_token"
    val soft_config = "soft_config"

    val type = "type"
    val join_uids = "join_uids"

    val gtype = "gtype"
    val gname = "gname"
    val etype = "etype"
    val dtype = "dtype"
    val amap_id = "amap_id"
    val lonlat = "lonlat"
    val addr = "addr"
    val struct_addr = "struct_addr"
    val gid = "gid"
    val alevel = "alevel"
    val info = "info"
    val kname = "kname"
    val page = "page"
    val fake_id = "fake_id"
    val attach_name = "attach_name"
    val content = "content"
    val msg_id = "msg_id"

    val login = "login"
    val say = "say"
    val data = "data"
    val message = "message"

    val phone = "phone"

    val last_time = "last_time"
    val atype = "atype"
    val say_push = "say_push"
    val extra = "extra"
    val member_info = "member_info"
    /**
     * uid and userid below are distinct keys, as are tel and phone. Each carries only what was
     * written under its own string.
     */
    val uid = "uid"
    val group_info = "group_info"
    val time = "time"
    val c = "c"
    val op_uname = "op_uname"
    val op_uid = "op_uid"
    val jtype = "jtype"
    val leave_uid = "leave_uid"
    val puid = "puid"
    val mtype = "mtype"
    val mfrom = "mfrom"
    val updated_at = "updated_at"
    val updated_time = "updated_time"
    val id = "id"
    val vtype = "vtype"
    val created_time = "created_time"
    val link_gname = "link_gname"
    val link_id = "link_id"
    val scan_uid = "scan_uid"
    val userInfo = "userInfo"
    val rstatus = "rstatus"
    val ltype = "ltype"
    val mixid = "mixid"
    val friendInfo = "friendInfo"
    val message_sync = "message_sync"
    val product_id = "product_id"
    val use_wallet = "use_wallet"
    val pay_type = "pay_type"
    val mixdata = "mixdata"
    val product_num = "product_num"
    val out_trade_no = "out_trade_no"
    val pay_status = "pay_status"
    val file_path = "file_path"
    val video_type = "video_type"
    val action_type = "action_type"
    val qrcode = "qrcode"
    val next = "next"
    val is_delete = "is_delete"
    val friend_me = "friend_me"
    val discover_me = "discover_me"
    val title = "title"
    val url = "url"
    val finish = "finish"
    val amount = "amount"
    val is_dnd = "is_dnd"
    val tips = "tips"
    val system_push = "system_push"
    val action = "action"
    val pmix = "pmix"
    val report_type = "report_type"
    val reason = "reason"
    val theme_id = "theme_id"
    val rtype = "rtype"
    val notice_push = "notice_push"
    val count = "count"
    val auth_code = "auth_code"
    val userid = "userid"
    val friend_notice = "friend_notice"
    val from_push = "from_push"
    val cuid = "cuid"
    val contact = "contact"
    val cc = "cc"
    val status = "status"
    val money = "money"

}
