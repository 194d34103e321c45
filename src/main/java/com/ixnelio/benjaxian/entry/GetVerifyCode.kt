package com.ixnelio.benjaxian.entry

import java.io.Serializable

/**
 * 获取验证码
 */
data class GetVerifyCode(
        val mobile: String? = "",
        val code: String? = ""
) : RequestBaseBody(), Serializable
