/*
 * Update-check response that inherits code and msg and holds version, os and an optional Data with
 * download_url and updateContent.
 */
package com.ixnelio.benjaxian.entry

data class CheckUpdateEntry(val version: String?, var os: String?, val data: Data? = null) : BaseEntry() {
    data class Data(val code: Int?, val download_url: String, val version: String, val updateContent: String?)
}
