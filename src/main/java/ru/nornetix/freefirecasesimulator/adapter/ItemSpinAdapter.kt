/*
 * Shows items as tiles for a spin strip, with no click handling. Each tile is drawn from the item,
 * or from its drop rate's placeholder when that rate hides items. The tile's rarity color drives a
 * bottom line and a gradient background, and the tile also shows an image and a validity label.
 */
package ru.nornetix.freefirecasesimulator.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.domain.Item

class ItemSpinAdapter(var itemList: List<Item>) :
	RecyclerView.Adapter<ItemSpinAdapter.ViewHolder>() {
	
	class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		val image = view.findViewById<ImageView>(R.id.image)
		val root = view.findViewById<ConstraintLayout>(R.id.root)
		val bottomLine = view.findViewById<FrameLayout>(R.id.bottomLine)
		val validTime = view.findViewById<TextView>(R.id.validTime)
		val iconClock = view.findViewById<ImageView>(R.id.clockIcon)
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
		ViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.item_spin_layout, parent, false)
		)
	
	
	@SuppressLint("NewApi")
	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		var element = itemList[position]
		// Hidden drop rates show their placeholder item instead of the real one
		if (element.dropRate.hideItems) {
			// The swap happens before anything else is read, so the color, image and days all come
			// from the placeholder and nothing of the hidden item shows.
			element = element.dropRate.placeholder
		}
		// This uses the same fallback as the details list: the item's color, then the table entry
		// for skinDropRate, then Color.BLUE.
		val color = (element.color ?: Config.itemColors[element.skinDropRate]) ?: Color.BLUE
		
		holder.bottomLine.setBackgroundColor(color)
		
		// A new drawable is built on every bind, grey at the top and fading into the rarity color
		// at the bottom, so no tile shares background state with another.
		val gd = GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM,
			intArrayOf(
				ContextCompat.getColor(holder.itemView.context, R.color.grey),
				color
			)
		)
		holder.root.background = gd
		
		// There is no preview flag here, so a non-empty itemPreview always takes precedence over
		// image.
		if (element.itemPreview.length > 0) Config.getImage(element.itemPreview, holder.image)
		else Config.getImage(element.image, holder.image)
		
		// A count of 0 hides the label and the clock. A count of 1 uses the singular string, and
		// other counts use the days format.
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
