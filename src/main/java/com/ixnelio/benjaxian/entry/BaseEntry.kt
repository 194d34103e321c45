/*
 * Serializable base that every response carries: a numeric code defaulting to zero and a message
 * defaulting to empty.
 */
package com.ixnelio.benjaxian.entry

import java.io.Serializable

open class BaseEntry : Serializable {
    var code: Int = 0
    var msg: String = ""

}
