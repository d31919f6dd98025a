/*
 * Shows a list of cases as rows with a name, an optional dollar price and an image, and reports
 * taps back to the caller. Each bind reads caseList at the bound position, so after caseList is
 * replaced the adapter has to be notified before the rows change.
 */
package ru.nornetix.freefirecasesimulator.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.nornetix.freefirecasesimulator.Config
import ru.nornetix.freefirecasesimulator.R
import ru.nornetix.freefirecasesimulator.domain.Case

class CaseAdapter(var caseList: List<Case>, private val clickListener: (Case, View)->Unit) : RecyclerView.Adapter<CaseAdapter.ViewHolder>() {
    
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.title)
        val image = view.findViewById<ImageView>(R.id.image)
        val subtitle = view.findViewById<TextView>(R.id.subtitle)
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.case_layout, parent, false))
    
    @SuppressLint("NewApi")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val element = caseList[position]
        holder.name.text = element.name

        // A null price leaves the subtitle empty, so a recycled row shows no earlier case's price.
        holder.subtitle.text = ""
        element.price?.let {
            // The price is formatted to two decimals in the default locale before going into the
            // string resource, so 4.5 becomes "4.50".
            holder.subtitle.text = holder.subtitle.context.getString(R.string.priceDollars, "%.2f".format(it))
        }

        Config.getImage(element.image, holder.image)
        
        // The listener is set again on every bind, so a recycled row reports the case it shows now
        // and also passes its own row view.
        holder.itemView.setOnClickListener {
            clickListener.invoke(element, holder.itemView)
        }
        
    }
    
    override fun getItemCount() = caseList.size
}
