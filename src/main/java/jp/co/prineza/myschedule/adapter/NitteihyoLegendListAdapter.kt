/*
 * Shows the session legend entries as a RecyclerView list. Each row inflates the legend item
 * layout, and binding copies one entry's icon and text into it, or collapses the row when either
 * value is missing.
 */
package jp.co.prineza.myschedule.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import jp.co.prineza.micenavi.R
import jp.co.prineza.myschedule.dto.SessionLegendDto

class NitteihyoLegendListAdapter(private val sessionLegendDtoList: List<SessionLegendDto>
): RecyclerView.Adapter<NitteihyoLegendListAdapter.ViewHolder>() {

    /**
     * Looks up the row container, icon and label once per inflated view, so binding only assigns
     * values.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: ConstraintLayout = view.findViewById(R.id.legendItemLayout)
        val image: ImageView = view.findViewById(R.id.icon)
        val name: TextView = view.findViewById(R.id.text)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.nitteihyo_legend_list_item, viewGroup, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        val dto = sessionLegendDtoList[position]
        // Starts false so that any entry lacking an icon or text falls through to GONE. VISIBLE is
        // set explicitly because a recycled holder may still be GONE from an earlier row.
        var isUsable = false
		
		// アイコンまたはテキストがnullなら項目を非表示にする
		if (dto.drawableIcon != null && dto.legendText != null) {
            viewHolder.image.setImageDrawable(dto.drawableIcon)
            viewHolder.name.text = dto.legendText
            viewHolder.layout.visibility = View.VISIBLE
            
			isUsable = true
		}
		
        if (isUsable == false) {
            viewHolder.layout.visibility = View.GONE
        }
    }

    /**
     * Counts every entry, including hidden ones, so adapter positions map one-to-one onto the
     * list.
     */
    override fun getItemCount() = sessionLegendDtoList.size

}
