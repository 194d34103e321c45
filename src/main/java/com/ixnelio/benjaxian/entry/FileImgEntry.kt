/*
 * Mutable image-file record whose uri, path and name all default to null.
 */
package com.ixnelio.benjaxian.entry

import android.net.Uri

data class FileImgEntry(var uri: Uri? = null, var path: String? = null, var name: String? = null)
