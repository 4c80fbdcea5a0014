/*
 * Pairs one group with one member record; neither may be null.
 */
package com.app.conversation.bean

class GroupDetails(val group_info: GroupBean, val member_info: MemberBean)
