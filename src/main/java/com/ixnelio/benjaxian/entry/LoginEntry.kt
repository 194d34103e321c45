/*
 * Login response extending BaseEntry whose optional Data carries a nullable client_user_role and
 * token.
 */
package com.ixnelio.benjaxian.entry

/**
 * 登录信息返回
 */
data class LoginEntry(val data: Data? = null): BaseEntry() {
    data class Data(
            val client_user_role: String?,
            val token: String?
    )
}
