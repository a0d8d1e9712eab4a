package com.renletix.app

import org.simpleframework.xml.Element

/**
 * Both elements are optional, so absent ones stay empty strings.
 */
data class ClsDisplayObjectItem (
    @field:Element(name = "Id", required = false)
    var Id:String = "",

    @field:Element(name = "Name", required = false)
    var name:String = ""
)
