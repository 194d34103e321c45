package com.ixnelio.benjaxian.entry

import java.io.Serializable

/**
 *  接口基类
 */
abstract class RequestBaseBody : Serializable
