package com.vallelor.market.Adapters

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
 * context must be non-null by the time rows are bound, because both bind paths dereference it with
 * !! for the watchlist lookup and for resources.
 */
class Mcx(
    private val context: Context?,
    data: ArrayList<Valuemodel>,
    private val recycler: RecyclerView
) : RecyclerView.Adapter<Mcx.ViewHolder>() {

    /**
     * Element i holds the last price shown at position i; its price field is rewritten in place
     * when a bind sees a different price, so the next bind compares against the newer value.
     */
    var tempdata: ArrayList<Valuemodel> = ArrayList()
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * This is the same list object the caller passed, not a copy, so changes the caller makes to
     * it show up in getItemCount and at the next bind or refresh.
     */
    val mData: List<Valuemodel> = data
    private var mClickListener: ItemClickListener? = null
    private var pos: Int = 0


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.viewlayout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        pos = position
        // tempdata must hold at least as many rows as mData, since it is indexed with the same
        // position; settemplist has to run before the first bind.
        val data = mData[position]
        val previous = tempdata[position]
        holder.name.text = data.name
        holder.expiry.setText(data.expiry)
        holder.price.text = data.price.toDouble().toString()
        holder.change.text = data.change.toDouble().toString()
        holder.pchange.text = data.pchange
        holder.open.text = "O: " + data.open.toDouble().toString()
        holder.high.text = "H: " + data.high.toDouble().toString()
        holder.low.text = "L: " + data.low.toDouble().toString()
        holder.close.text = "C: " + data.close.toDouble().toString()
        holder.askprice.text = data.askprice.toDouble().toString()
        holder.bidprice.text = data.bidprice.toDouble().toString()
        holder.buyers.text = "(" + data.buyers.toDouble().toString() + ")"
        holder.sellers.text = "(" + data.sellers.toDouble().toString() + ")"
        holder.oi.text = "OI: " + data.oi.toDouble().toString()
        holder.volume.text = "V: " + data.volume.toDouble().toString()
        holder.atp.text = data.atp.toDouble().toString()

        // The watchlist is read again on every bind, so a change to it shows on the next bind
        // without notifying the adapter. The tag has to be set before toggleimage, which chooses
        // the icon from it.
        val watchlist = App.getprefsarray(context!!, Utils.watchlist)
        if (watchlist.contains(data.channelName)) {
            holder.eyeimage.tag = "active"
        } else holder.eyeimage.tag = "inactive"
        toggleimage(holder.eyeimage)

        // Mark the price as moving down or up against the last value seen for this row
        if ((data.price != "" && holder.price.text.toString() != "")) {
            // For example, if the last seen price is 100.0 and the new price is "101.5", the cell
            // gets the up drawable and tempdata stores "101.5". When the prices are equal, the cell
            // gets the blank drawable, so a reused view shows no movement from another row.
            if (previous.price.toDouble() > data.price.toDouble()) {
                holder.price.background = context.resources.getDrawable(R.drawable.down)
                previous.price = data.price.toDouble().toString()
            }

            else if (previous.price.toDouble() < data.price.toDouble()) {
                holder.price.background = context.resources.getDrawable(R.drawable.up)
                previous.price = data.price.toDouble().toString()
            }

            else holder.price.background = context.resources.getDrawable(R.drawable.blank)
        }

        // When change is empty, neither text colour is set here, so a recycled view keeps the
        // colours of the row it showed before.
        if (data.change.isNotEmpty()) {
            if (data.change.toDouble() < 0) {
                holder.change.setTextColor(context.resources.getColor(R.color.red))
                holder.pchange.setTextColor(context.resources.getColor(R.color.red))
            }

            else {
                holder.change.setTextColor(context.resources.getColor(R.color.green))
                holder.pchange.setTextColor(context.resources.getColor(R.color.green))
            }
        }
        // Ties count as up: buyers "5" and sellers "5" give 5.0 >= 5.0, so the card gets cardup.
        if (data.buyers.toDouble() >= data.sellers.toDouble()) {
            holder.c2.background = context.resources.getDrawable(R.drawable.cardup)
        } else holder.c2.background = context.resources.getDrawable(R.drawable.carddown)
        // These two colours do not depend on the data and are applied on every bind.
        holder.buyers.setTextColor(context.resources.getColor(R.color.green))
        holder.sellers.setTextColor(context.resources.getColor(R.color.red))
    }

    /**
     * Only the exact tag "inactive" shows the watch icon; "active", any other tag or no tag shows
     * whiteeye.
     */
    fun toggleimage(viw: ImageView) {
        if (viw.tag == "inactive") viw.setImageResource(R.mipmap.watch) else viw.setImageResource(R.drawable.whiteeye)
    }

    override fun getItemCount(): Int {
        return mData.size
    }


    /**
     * Views are looked up once per holder here, so binding does not search the layout each time.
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


        /**
         * The same listener serves the whole row and the eye icon, so the receiver tells them
         * apart by the view it is handed.
         */
        init {
            itemView.setOnClickListener(this)
            eyeimage.setOnClickListener(this)
        }


        override fun onClick(view: View?) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being removed
            // or rebound, and that value is passed on as is.
            if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
        }
    }


    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setClickListener(itemClickListener: ItemClickListener) {
        mClickListener = itemClickListener
    }


    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    /**
     * This replaces the rows held before, so a rebuilt list is not compared with the old one.
     */
    fun settemplist(mcxlist: java.util.ArrayList<Valuemodel>) {
        // Clearing first keeps positions aligned, so index i of tempdata is mcxlist[i]. addAll
        // copies references, so price writes made while binding change the same objects that
        // mcxlist holds.
        tempdata.clear()
        tempdata.addAll(mcxlist)
    }

    /**
     * Repaints the rows that are currently attached without notifying the adapter, so views keep
     * their place and only their contents change. Rows off screen are left alone and pick up new
     * values through onBindViewHolder when they scroll in. The RecyclerView searched is this
     * argument, not the one given to the constructor.
     */
    fun refresh(recycler: RecyclerView?) {
        for (sm in App.mcxprocessedlist) {
            // findViewHolderForAdapterPosition returns null for positions that are not laid out,
            // which the null check below skips. indexOf gives the first equal entry, so equal
            // elements resolve to one position, and each call scans the list.
            val viewHolder = recycler!!.findViewHolderForAdapterPosition(
                App.mcxprocessedlist.indexOf(
                    sm
                )
            )
            if (viewHolder != null) {
                pos = App.mcxprocessedlist.indexOf(sm)
                // A position in App.mcxprocessedlist is used as an index into mData and tempdata,
                // so all three lists must share order and be long enough.
                val data = mData[App.mcxprocessedlist.indexOf(sm)]
                val previous = tempdata[App.mcxprocessedlist.indexOf(sm)]
                viewHolder.itemView.findViewById<TextView>(R.id.name).text = data.name
                viewHolder.itemView.findViewById<TextView>(R.id.expiry).setText(data.expiry)
                viewHolder.itemView.findViewById<TextView>(R.id.price).text =
                    data.price.toDouble().toString()
                viewHolder.itemView.findViewById<TextView>(R.id.change).text =
                    data.change.toDouble().toString()
                viewHolder.itemView.findViewById<TextView>(R.id.pchange).text = data.pchange
                viewHolder.itemView.findViewById<TextView>(R.id.open).text =
                    "O: " + data.open.toDouble().toString()
                viewHolder.itemView.findViewById<TextView>(R.id.high).text =
                    "H: " + data.high.toDouble().toString()
                viewHolder.itemView.findViewById<TextView>(R.id.low).text =
                    "L: " + data.low.toDouble().toString()
                viewHolder.itemView.findViewById<TextView>(R.id.close).text =
                    "C: " + data.close.toDouble().toString()
                viewHolder.itemView.findViewById<TextView>(R.id.askprice).text =
                    data.askprice.toDouble().toString()
                viewHolder.itemView.findViewById<TextView>(R.id.bidprice).text =
                    data.bidprice.toDouble().toString()
                viewHolder.itemView.findViewById<TextView>(R.id.buyers).text =
                    "(" + data.buyers.toDouble().toString() + ")"
                viewHolder.itemView.findViewById<TextView>(R.id.sellers).text =
                    "(" + data.sellers.toDouble().toString() + ")"
                viewHolder.itemView.findViewById<TextView>(R.id.oi).text =
                    "OI: " + data.oi.toDouble().toString()
                viewHolder.itemView.findViewById<TextView>(R.id.volume).text =
                    "V: " + data.volume.toDouble().toString()
                viewHolder.itemView.findViewById<TextView>(R.id.atp).text =
                    data.atp.toDouble().toString()
                // As in onBindViewHolder, the tag is written before toggleimage reads it.
                val watchlist = App.getprefsarray(context!!, Utils.watchlist)
                if (watchlist.contains(data.channelName)) {
                    viewHolder.itemView.findViewById<ImageView>(R.id.eyeimage).tag = "active"
                } else viewHolder.itemView.findViewById<ImageView>(R.id.eyeimage).tag = "inactive"
                toggleimage(viewHolder.itemView.findViewById<ImageView>(R.id.eyeimage))
                // Same comparison as in onBindViewHolder, with the price view found by id instead
                // of through the holder fields.
                if ((data.price != "") && (viewHolder.itemView.findViewById<TextView>(R.id.price).text.toString() != "")) {
                    if (previous.price.toDouble() > data.price.toDouble()) {
                        viewHolder.itemView.findViewById<TextView>(R.id.price).background =
                            context.resources.getDrawable(R.drawable.down)
                        previous.price = data.price.toDouble().toString()
                    } else if (previous.price.toDouble() < data.price.toDouble()) {
                        viewHolder.itemView.findViewById<TextView>(R.id.price).background =
                            context.resources.getDrawable(R.drawable.up)
                        previous.price = data.price.toDouble().toString()
                    } else {
                        viewHolder.itemView.findViewById<TextView>(R.id.price).background =
                            context.resources.getDrawable(R.drawable.blank)
                        // Unlike onBindViewHolder, the equal case also writes the price back,
                        // which changes only its format: "100" becomes "100.0".
                        previous.price = data.price.toDouble().toString()
                    }
                }
                // An empty change leaves the existing colours on these views, as in
                // onBindViewHolder.
                if (data.change.isNotEmpty()) {
                    if (data.change.toDouble() < 0) {
                        viewHolder.itemView.findViewById<TextView>(R.id.change)
                            .setTextColor(context.resources.getColor(R.color.red))
                        viewHolder.itemView.findViewById<TextView>(R.id.pchange)
                            .setTextColor(context.resources.getColor(R.color.red))
                    } else {
                        viewHolder.itemView.findViewById<TextView>(R.id.change)
                            .setTextColor(context.resources.getColor(R.color.green))
                        viewHolder.itemView.findViewById<TextView>(R.id.pchange)
                            .setTextColor(context.resources.getColor(R.color.green))
                    }
                }
                // Ties give cardup here too, matching onBindViewHolder.
                if (data.buyers.toDouble() >= data.sellers.toDouble()) {
                    viewHolder.itemView.findViewById<CardView>(R.id.c2).background =
                        context.resources.getDrawable(R.drawable.cardup)
                } else viewHolder.itemView.findViewById<CardView>(R.id.c2).background =
                    context.resources.getDrawable(R.drawable.carddown)
                viewHolder.itemView.findViewById<TextView>(R.id.buyers)
                    .setTextColor(context.resources.getColor(R.color.green))
                viewHolder.itemView.findViewById<TextView>(R.id.sellers)
                    .setTextColor(context.resources.getColor(R.color.red))
            }
        }
    }
}
