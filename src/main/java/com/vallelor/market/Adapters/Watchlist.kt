/*
 * Shows rows of Valuemodel quotes in a RecyclerView card layout, with number fields, coloured
 * change values and an up, down or blank background that comes from comparing each row's price
 * with a snapshot kept in tempdata. onBindViewHolder and refresh use the same rules and read mData
 * and tempdata at the same index, so settemplist must have filled tempdata with at least as many
 * items as mData before any row is drawn. refresh repaints rows that are already on screen in
 * place, without notify calls, taking each row's position from the saved watchlist that
 * App.getprefsarray returns. Both a row tap and an eye icon tap go to one ItemClickListener with
 * the adapter position.
 */
package com.vallelor.market.Adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.vallelor.market.App
import com.vallelor.market.Model.Valuemodel
import com.vallelor.market.R
import com.vallelor.market.Utils

/**
 * The context is nullable, but binding and refresh unwrap it with !!, so it must be non-null
 * whenever rows are drawn.
 */
class Watchlist(private val context: Context?, data: ArrayList<Valuemodel>, private val recycler:RecyclerView) : RecyclerView.Adapter<Watchlist.ViewHolder>() {

    /**
     * Holds the list passed in, not a copy, so changes a caller makes to that list show on the
     * next bind.
     */
    val mData: List<Valuemodel>
    /**
     * Holds the last price seen for each row, indexed the same way as mData; bind and refresh
     * write to it.
     */
    var tempdata = ArrayList<Valuemodel>()
    private val mInflater: LayoutInflater
    private var mClickListener: ItemClickListener? = null
    /**
     * Overwritten with the latest position that was bound or refreshed.
     */
    private var pos=0
    init {
        mInflater = LayoutInflater.from(context)
        this.mData = data

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.viewlayout, parent, false)
        return ViewHolder(view)
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        pos = position

        val list:Valuemodel = mData[position]
        // Throws IndexOutOfBoundsException if tempdata is shorter than mData at this position.
        val previous : Valuemodel = tempdata[position]
        holder.name.text = list.name
        holder.expiry.text = list.expiry
        // Each numeric field is parsed and printed as a Double, so "1250" shows as "1250.0", and
        // an empty or non-numeric string throws NumberFormatException.
        holder.price.text = list.price.toDouble().toString()
        holder.change.text = list.change.toDouble().toString()
        // pchange is shown as it comes, not parsed.
        holder.pchange.text = list.pchange
        holder.open.text = "O: "+list.open.toDouble().toString()
        holder.high.text = "H: "+list.high.toDouble().toString()
        holder.low.text = "L: "+list.low.toDouble().toString()
        holder.close.text = "C: "+list.close.toDouble().toString()
        holder.askprice.text = list.askprice.toDouble().toString()
        holder.bidprice.text = list.bidprice.toDouble().toString()
        holder.buyers.text = "("+list.buyers.toDouble().toString()+")"
        holder.sellers.text = "("+list.sellers.toDouble().toString()+")"
        holder.oi.text = "OI: "+list.oi.toDouble().toString()
        holder.volume.text = "V: "+list.volume.toDouble().toString()
        holder.atp.text = list.atp.toDouble().toString()

        // The saved watchlist is read from preferences on every bind, and the tag records whether
        // this row's channelName is in it.
        if(App.getprefsarray(context!!,Utils.watchlist)
                .contains(list.channelName))
        {
            holder.eyeimage
                .tag= "active"

        }
        else
        {
            holder.eyeimage
                .tag= "inactive"

        }


        // Must run after the tag is set, because toggleimage picks the icon from the tag.
        toggleimage(holder.eyeimage)


        // Example: previous "101.5" and current "100" give the down drawable, and previous becomes
        // "100.0". Binding the same data again then compares equal values and gives blank. So the
        // arrow shows only the change since the last draw of this position.
        if (list.price != "") {
            if (holder.price.text.toString() != "") {
                if (previous.price.toDouble() > list.price.toDouble()) {
                    holder.price.background = context!!.resources.getDrawable(
                        R.drawable.down)
                    previous.price = list.price.toDouble().toString()
                } else if (previous.price.toDouble() < list.price.toDouble()) {
                    holder.price.background = context!!.resources.getDrawable(
                        R.drawable.up)
                    previous.price = list.price.toDouble().toString()
                }
                else {
                    holder.price.background = context!!.resources.getDrawable(
                        R.drawable.blank)
                    previous.price = list.price.toDouble().toString()
                }
            }
        }
        // Zero counts as not negative, so "0" is green. An empty change string leaves whatever
        // colour a recycled view already had.
        if (list.change.length > 0) {
            if (list.change.toDouble() < 0) {
                holder.change.setTextColor(context!!.resources.getColor(R.color.red))
                holder.pchange.setTextColor(context.resources.getColor(R.color.red))
            } else {
                holder.change.setTextColor(context!!.resources.getColor(R.color.green))
                holder.pchange.setTextColor(context.resources.getColor(R.color.green))
            }
        }

        // Equal buyers and sellers, for example 40 and 40, give the cardup background.
        if (list.buyers.toDouble() >= list.sellers.toDouble()) {
            holder.c2.background = context!!.resources.getDrawable(R.drawable.cardup)
        } else holder.c2.background = context!!.resources.getDrawable(R.drawable.carddown)

        holder.buyers.setTextColor(context.resources.getColor(R.color.green))
        holder.sellers.setTextColor(context.resources.getColor(R.color.red))


    }


    /**
     * Any tag other than the string "inactive", including null, shows the whiteeye drawable.
     */
    fun toggleimage(viw: ImageView)
    {

        if (viw.tag == "inactive") {
            viw.setImageResource(R.mipmap.watch);

        } else {
            viw.setImageResource(R.drawable.whiteeye);

        }

    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }


    /**
     * Replaces any earlier listener. Passing null makes taps do nothing, because onClick checks
     * for null.
     */
    fun setClickListener(itemClickListener: ItemClickListener?) {
        this.mClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    /**
     * Copies references, not Valuemodel objects. Writing previous.price during a bind changes the
     * same objects held by the list passed in.
     */
    fun settemplist(watchlist: ArrayList<Valuemodel>) {
        // Clearing first makes tempdata mirror the given list instead of growing on each call.
        tempdata.clear()
        tempdata.addAll(watchlist)
    }

    /**
     * Looks up each child view once when the holder is created, so binds can set fields directly.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var name: TextView = itemView.findViewById(R.id.name)
        var price: TextView = itemView.findViewById(R.id.price)
        var change: TextView = itemView.findViewById(R.id.change)
        var pchange: TextView = itemView.findViewById(R.id.pchange)
        var open: TextView = itemView.findViewById(R.id.open)
        var high: TextView = itemView.findViewById(R.id.high)
        var low: TextView = itemView.findViewById(R.id.low)
        var close: TextView = itemView.findViewById(R.id.close)
        var askprice: TextView = itemView.findViewById(R.id.askprice)
        var bidprice: TextView = itemView.findViewById(R.id.bidprice)
        var buyers: TextView = itemView.findViewById(R.id.buyers)
        var sellers: TextView = itemView.findViewById(R.id.sellers)
        var oi: TextView = itemView.findViewById(R.id.oi)
        var expiry: TextView = itemView.findViewById(R.id.expiry)
        var volume: TextView = itemView.findViewById(R.id.volume)
        var atp: TextView = itemView.findViewById(R.id.atp)
        var c2: CardView = itemView.findViewById(R.id.c2)
        var eyeimage: ImageView = itemView.findViewById(R.id.eyeimage)

        init {
            itemView.setOnClickListener(this)
            // The row and the eye icon share one handler, so the listener tells them apart by the
            // view argument.
            eyeimage.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) when the item's position is not
            // yet known after a data change.
            if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
        }
    }

    /**
     * For each saved instrument, its index in the saved watchlist is used as the adapter position
     * and as the index into mData and tempdata, so the rows must follow the saved watchlist order.
     * Rows with no holder on screen are skipped by continue. If an instrument appears twice,
     * indexOf returns the first index, so the same row is repainted twice.
     */
    fun refresh(recycler: RecyclerView?)
    {


        for(instrument in App.getprefsarray(context!!,Utils.watchlist))
        {

           // findViewHolderForAdapterPosition returns null for rows that are not laid out, and the
           // elvis operator skips them.
           var holder:RecyclerView.ViewHolder= recycler!!.findViewHolderForAdapterPosition(
               App.getprefsarray(context!!,Utils.watchlist)
                   .indexOf(instrument))
                  ?: continue

            pos = App.getprefsarray(context!!,Utils.watchlist)
                .indexOf(instrument)

            var list:Valuemodel=mData[App.getprefsarray(context!!,Utils.watchlist)
                .indexOf(instrument)]
            var previous:Valuemodel=tempdata[App.getprefsarray(context!!,Utils.watchlist)
                .indexOf(instrument)]

            // The holder is typed as the base RecyclerView.ViewHolder, so every view is found
            // again by id instead of read from ViewHolder fields.
            holder.itemView.findViewById<TextView>(R.id.name).text = list.name
            holder.itemView.findViewById<TextView>(R.id.expiry).text = list.expiry


            holder.itemView.findViewById<TextView>(R.id.price).text = list.price.toDouble().toString()
            holder.itemView.findViewById<TextView>(R.id.change).text = list.change.toDouble().toString()
            holder.itemView.findViewById<TextView>(R.id.pchange).text = list.pchange
            holder.itemView.findViewById<TextView>(R.id.open).text = "O: "+list.open.toDouble().toString()
            holder.itemView.findViewById<TextView>(R.id.high).text = "H: "+list.high.toDouble().toString()
            holder.itemView.findViewById<TextView>(R.id.low).text = "L: "+list.low.toDouble().toString()
            holder.itemView.findViewById<TextView>(R.id.close).text = "C: "+list.close.toDouble().toString()
            holder.itemView.findViewById<TextView>(R.id.askprice).text = list.askprice.toDouble().toString()
            holder.itemView.findViewById<TextView>(R.id.bidprice).text = list.bidprice.toDouble().toString()
            holder.itemView.findViewById<TextView>(R.id.buyers).text = "("+list.buyers.toDouble().toString()+")"
            holder.itemView.findViewById<TextView>(R.id.sellers).text = "("+list.sellers.toDouble().toString()+")"
            holder.itemView.findViewById<TextView>(R.id.oi).text = "OI: "+list.oi.toDouble().toString()
            holder.itemView.findViewById<TextView>(R.id.volume).text = "V: "+list.volume.toDouble().toString()
            holder.itemView.findViewById<TextView>(R.id.atp).text = list.atp.toDouble().toString()

            // This applies the same tag rule as binding, so the icon matches what a full rebind
            // would show.
            if(App.getprefsarray(context!!,Utils.watchlist)
                    .contains(list.channelName))
            {
                holder.itemView.findViewById<ImageView>(R.id.eyeimage)
                    .tag= "active"

            }
            else
            {
                holder.itemView.findViewById<ImageView>(R.id.eyeimage)
                    .tag= "inactive"
            }


            toggleimage(holder.itemView.findViewById<ImageView>(R.id.eyeimage))

            // This updates previous.price the same way binding does, so a later bind with
            // unchanged data shows blank.
            if (list.price != "") {
                if (holder.itemView.findViewById<TextView>(R.id.price).text.toString() != "") {
                    if (previous.price.toDouble() > list.price.toDouble()) {
                        holder.itemView.findViewById<TextView>(R.id.price).background = context!!.resources.getDrawable(R.drawable.down)
                        previous.price = list.price.toDouble().toString()
                    } else if (previous.price.toDouble() < list.price.toDouble()) {
                        holder.itemView.findViewById<TextView>(R.id.price).background = context!!.resources.getDrawable(R.drawable.up)
                        previous.price = list.price.toDouble().toString()
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.price).background = context!!.resources.getDrawable(R.drawable.blank)
                        previous.price = list.price.toDouble().toString()
                    }
                }
            }
            // As in binding, a change of zero is green, and an empty change keeps the current
            // colours.
            if (list.change.length > 0) {
                if (list.change.toDouble() < 0)
                {
                    holder.itemView.findViewById<TextView>(R.id.change).setTextColor(context!!.resources.getColor(R.color.red))
                    holder.itemView.findViewById<TextView>(R.id.pchange).setTextColor(context.resources.getColor(R.color.red))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.change).setTextColor(context!!.resources.getColor(R.color.green))
                    holder.itemView.findViewById<TextView>(R.id.pchange).setTextColor(context.resources.getColor(R.color.green))
                }
            }

            // Equal counts give cardup, matching the rule used when binding.
            if (list.buyers.toDouble() >= list.sellers.toDouble()) {
                holder.itemView.findViewById<CardView>(R.id.c2).background = context!!.resources.getDrawable(R.drawable.cardup)

            } else holder.itemView.findViewById<CardView>(R.id.c2).background =
                context!!.resources.getDrawable(R.drawable.carddown)

            holder.itemView.findViewById<TextView>(R.id.buyers).setTextColor(context.resources.getColor(R.color.green))
            holder.itemView.findViewById<TextView>(R.id.sellers).setTextColor(context.resources.getColor(R.color.red))

        }
    }
}
