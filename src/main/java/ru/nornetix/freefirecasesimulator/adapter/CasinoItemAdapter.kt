/*
 * Shows casino menu entries as rows with a title, a reward text and an image, and passes the
 * tapped entry to clickListener. Rows are bound from itemList by position, so swapping itemList
 * needs an adapter notification before the rows change.
 */
package ru.nornetix.freefirecasesimulator.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.domain.CasinoMenuItem

class CasinoItemAdapter(var itemList: List<CasinoMenuItem>, private val preview: Boolean, private val clickListener: (CasinoMenuItem)->Unit) : RecyclerView.Adapter<CasinoItemAdapter.ViewHolder>() {
    
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image = view.findViewById<ImageView>(R.id.image)
        val title = view.findViewById<TextView>(R.id.title)
        val reward = view.findViewById<TextView>(R.id.reward)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.casino_item_layout, parent, false))
    
    @SuppressLint("NewApi")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val element = itemList[position]

        holder.title.text = element.name
        // The reward is shown exactly as stored, with no formatting.
        holder.reward.text = element.reward
        // Remote image if present, otherwise the bundled drawable resource
        element.image?.let { Config.getImage(it, holder.image) } ?: run {
            // Glide's into() drops any earlier request on this view, so a late image from a
            // recycled row's previous entry does not overwrite this one.
            Glide.with(holder.image.context).load(element.imageId).into(holder.image)
        }
        // This is replaced on every bind, so a recycled row hands back the entry it currently
        // shows.
        holder.itemView.setOnClickListener {
            clickListener.invoke(element)
        }
        
    }
    
    override fun getItemCount() = itemList.size
}
