/*
 * Serializable share payload in which title and miniImage are required while desc, url and path
 * default to null.
 */
package com.ixnelio.benjaxian.entry

import java.io.Serializable

data class ShareJSEntry(var title:String,var desc:String?=null
                        ,var url:String?=null,var path:String?=null
                        ,var miniImage:String):Serializable
