/*
 * Legend entry pairing text with an optional icon, id and selection flag.
 */
package jp.co.prineza.myschedule.dto

import android.graphics.drawable.Drawable

data class SessionLegendDto(
    var legendText: String?,
    val drawableIcon: Drawable?,
    var id: Int=0,
    var hasSelected: Boolean= false,
) {
    /**
     * Leaves id at 0 and the entry unselected.
     */
    constructor(legendText: String, drawableIcon: Drawable?) : this(legendText, drawableIcon, 0, false)
}
