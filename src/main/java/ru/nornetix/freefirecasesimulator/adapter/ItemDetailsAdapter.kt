/*
 * Shows items as detail rows with a weapon name, a skin name, a rarity-colored corner, an image
 * and a validity label, and passes taps to clickListener. When preview is set, a non-empty
 * itemPreview is used in place of image.
 */
package ru.nornetix.freefirecasesimulator.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.domain.Item

class ItemDetailsAdapter(var itemList: List<Item>, private val preview: Boolean, private val clickListener: (Item)->Unit) :
	RecyclerView.Adapter<ItemDetailsAdapter.ViewHolder>() {
	
	class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val image = view.findViewById<ImageView>(R.id.image)
		val weaponName = view.findViewById<TextView>(R.id.title)
		val skinName = view.findViewById<TextView>(R.id.subtitle)
		val corner = view.findViewById<FrameLayout>(R.id.corner)
		val validTime = view.findViewById<TextView>(R.id.validTime)
		val iconClock = view.findViewById<ImageView>(R.id.clockIcon)
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
		ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_layout, parent, false))
	
	@SuppressLint("NewApi")
	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val element = itemList[position]
		// The name goes through Html.fromHtml, so any markup in the stattrack string or the name
		// is rendered, not shown as text. A stattrack item reads as that string, a space, and then
		// the name.
		holder.weaponName.text =
			Html.fromHtml(
				"${if (element.isStattrack) holder.weaponName.context.getString(R.string.stattrack) + " " else ""}${element.name}"
			)
		
		holder.skinName.text = element.skinName
		
		
		// The color comes from the item first. If that is null, it comes from Config.itemColors
		// keyed by skinDropRate, and if both are null it is Color.BLUE.
		val color = (element.color ?: Config.itemColors.get(element.skinDropRate)) ?: Color.BLUE
		holder.corner.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
		
		if (preview && element.itemPreview.length > 0) Config.getImage(element.itemPreview, holder.image)
		else Config.getImage(element.image, holder.image)
		
		holder.itemView.setOnClickListener {
			clickListener.invoke(element)
		}
		
		// Both branches set visibility, so a recycled row never keeps an earlier item's clock.
		// INVISIBLE keeps the space in the layout. A count of 1 uses the singular string, and any
		// other nonzero count, such as 7, goes into the days format.
		if (element.days == 0) {
			holder.validTime.visibility = View.INVISIBLE
			holder.iconClock.visibility = View.INVISIBLE
		} else {
			holder.validTime.visibility = View.VISIBLE
			holder.iconClock.visibility = View.VISIBLE
			if (element.days != 1) {
				holder.validTime.text = holder.validTime.context.getString(R.string.days, element.days)
			} else {
				holder.validTime.text = holder.validTime.context.getString(R.string.oneDay)
			}
		}
	}
	
	override fun getItemCount() = itemList.size
}
