/*
 * Serializable tab data: one menu entry, an optional list of sub-menu entries and a description
 * URL.
 */
package com.lanlarex.qy.main.bean

import java.io.Serializable

class RankV3TabsBean : Serializable {
    val menu: RankV3TabsMenuBean? = null
    var subMenu: List<RankV3TabsMenuBean>? = null
    var descUrl = ""
}
