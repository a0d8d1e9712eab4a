package com.renletix.app

import org.simpleframework.xml.ElementList

/**
 * Entries sit inline as DisplayObject elements; null when none appear.
 */
data class ClsObjectsToDisplayList (
    @field:ElementList(inline = true, entry = "DisplayObject", name = "DisplayObject", required = false)
    var list:List<ClsDisplayObjectItem>? = null
)
