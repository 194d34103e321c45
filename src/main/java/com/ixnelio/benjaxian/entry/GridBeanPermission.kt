/*
 * Serializable grid item pairing a name with a nullable Int imgSrc and a tag that defaults to
 * empty.
 */
package com.ixnelio.benjaxian.entry

import java.io.Serializable

data class GridBeanPermission(var itemName: String, var imgSrc: Int?, var tag: String = "") : Serializable {
    companion object {
        const val SerializableUUID = 10000L
    }
}
