/*
 * Binds a list of Valuemodel quotes into rows of R.layout.viewlayout for a RecyclerView. It
 * formats the numeric fields through Double, colours the change by its sign, picks the card
 * background by buyers versus sellers, and sets the eye icon by watchlist membership. tempdata,
 * filled through settemplist, holds the last price seen at each position; each bind compares the
 * current price with it to choose an up, down or blank background, then overwrites it so the next
 * bind compares against the new value. onBindViewHolder does full binds, while refresh repaints
 * only the rows that currently have a view holder. Clicks on a row or its eye icon go, with the
 * adapter position, to the listener set through setClickListener.
 */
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
 * The context is dereferenced with !! for the watchlist lookup and for resources, so binding needs
 * a non-null context.
 */
class Nse(private val context: Context?, data: ArrayList<Valuemodel>, private val recycler:RecyclerView):RecyclerView.Adapter<Nse.ViewHolder>(){

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mClickListener: ItemClickListener? = null
    /**
     * mData holds the list passed in rather than a copy, so changes the caller makes to that list
     * show up in getItemCount and in later binds.
     */
    val mData:List<Valuemodel> = data
    /**
     * tempdata must have an entry at every position that gets bound, because onBindViewHolder and
     * refresh both call get(position) on it, so settemplist has to run before the first bind.
     */
    var tempdata:ArrayList<Valuemodel> = arrayListOf()
    private var pos:Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = mInflater.inflate(R.layout.viewlayout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: Nse.ViewHolder, position: Int) {
        pos = position
        val item = mData?.get(position)
        val previous = tempdata?.get(position)

        holder.name?.setText(item?.name)
        holder.expiry?.setText(item?.expiry)
        // Each numeric string is parsed and printed back as a Double, so a price of "1500" is
        // shown as "1500.0" and "99.50" as "99.5".
        holder.price?.setText(item?.price!!.toDouble().toString())
        holder.change?.setText(item?.change!!.toDouble().toString())
        holder.pchange?.setText(item?.pchange)
        holder.open?.setText("O: "+item?.open!!.toDouble().toString())
        holder.high?.setText("H: "+item?.high!!.toDouble().toString())
        holder.low?.setText("L: "+item?.low!!.toDouble().toString())
        holder.close?.setText("C: "+item?.close!!.toDouble().toString())
        holder.askprice?.setText(item?.askprice!!.toDouble().toString())
        holder.bidprice?.setText(item?.bidprice!!.toDouble().toString())
        holder.buyers?.setText("("+item?.buyers!!.toDouble().toString()+")")
        holder.sellers?.setText("("+item?.sellers!!.toDouble().toString()+")")
        holder.oi?.setText("OI: "+item?.oi!!.toDouble().toString())
        holder.volume?.setText("V: "+item?.volume!!.toDouble().toString())
        holder.atp?.text=item?.atp!!.toDouble().toString()

        // A row counts as watched when its channelName appears in the array stored under
        // Utils.watchlist, and the tag written here is what toggleimage reads next.
        if (App.getprefsarray(context!!,Utils.watchlist).contains(item?.channelName)){
            holder.eyeimage.tag="active"
        }else{
            holder.eyeimage.tag="inactive"
        }

        // This call has to come after the tag is set, because toggleimage chooses the icon only
        // from the tag.
        toggleimage(holder.eyeimage)

        // Compare against the previous price to show the tick direction, then remember the new one
        if (item?.price!="" && holder.price.text.toString()!="") {

            // Example: previous "101.5" and current "100.0" pick the down drawable, then previous
            // becomes "100.0"; an unchanged "100.0" on the next bind then picks blank.
            if (previous?.price!!.toDouble()>item?.price!!.toDouble()){
                holder.price.background= context?.resources?.getDrawable(R.drawable.down)
                previous?.price = item?.price!!.toDouble().toString()
            }else if (previous?.price!!.toDouble()<item?.price!!.toDouble()){
                holder.price.background= context?.resources?.getDrawable(R.drawable.up)
                previous?.price = item?.price!!.toDouble().toString()
            }else{
                holder.price.background= context?.resources?.getDrawable(R.drawable.blank)
                previous?.price = item?.price!!.toDouble().toString()
            }

        }
        // An empty change string leaves both text colours unchanged, so a recycled view keeps
        // whatever colour it was last given.
        if (item?.change!!.length>0) {
            if (item?.change!!.toDouble()<0){
                holder.change.setTextColor(context.resources.getColor(R.color.red))
                holder.pchange.setTextColor(context.resources.getColor(R.color.red))
            }else{
                holder.change.setTextColor(context.resources.getColor(R.color.green))
                holder.pchange.setTextColor(context.resources.getColor(R.color.green))
            }
        }
        // Equal counts count as up, so 250 buyers against 250 sellers gives cardup.
        if (item?.buyers!!.toDouble()>=item?.sellers!!.toDouble()){
            holder.c2.background = context.resources.getDrawable(R.drawable.cardup)
        }else{
            holder.c2.background = context.resources.getDrawable(R.drawable.carddown)
        }
        // These colours are fixed and do not depend on the values.
        holder.buyers.setTextColor(context.resources.getColor(R.color.green))
        holder.sellers.setTextColor(context.resources.getColor(R.color.red))
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * A single listener instance serves both the whole row and the eye icon, so the receiver tells
     * them apart by the view argument.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        lateinit var name: TextView
        lateinit var price: TextView
        lateinit var change: TextView
        lateinit var pchange: TextView
        lateinit var open: TextView
        lateinit var high: TextView
        lateinit var low: TextView
        lateinit var close: TextView
        lateinit var askprice: TextView
        lateinit var bidprice: TextView
        lateinit var buyers: TextView
        lateinit var sellers: TextView
        lateinit var oi: TextView
        lateinit var expiry: TextView
        lateinit var volume: TextView
        lateinit var atp: TextView
        lateinit var c2: CardView
        lateinit var eyeimage:ImageView

        init {
            name = itemView.findViewById(R.id.name)
            price = itemView.findViewById(R.id.price)
            change = itemView.findViewById(R.id.change)
            pchange = itemView.findViewById(R.id.pchange)
            open = itemView.findViewById(R.id.open)
            high = itemView.findViewById(R.id.high)
            low = itemView.findViewById(R.id.low)
            close = itemView.findViewById(R.id.close)
            askprice = itemView.findViewById(R.id.askprice)
            bidprice = itemView.findViewById(R.id.bidprice)
            buyers = itemView.findViewById(R.id.buyers)
            sellers = itemView.findViewById(R.id.sellers)
            oi = itemView.findViewById(R.id.oi)
            expiry = itemView.findViewById(R.id.expiry)
            volume = itemView.findViewById(R.id.volume)
            atp = itemView.findViewById(R.id.atp)
            c2 = itemView.findViewById(R.id.c2)
            eyeimage= itemView.findViewById(R.id.eyeimage)
            itemView.setOnClickListener(this)
            eyeimage.setOnClickListener(this)
        }

        /**
         * adapterPosition is RecyclerView.NO_POSITION (-1) while the holder is detached or its
         * data is pending an update, and that value is passed on as it is.
         */
        override fun onClick(view: View?) {
            if (mClickListener != null) {
                mClickListener!!.onItemClick(view, adapterPosition)
            }
        }
    }

    /**
     * Passing null turns click forwarding off, because onClick checks for a listener before
     * calling it.
     */
    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }

    /**
     * Only the references are copied into tempdata, so the Valuemodel objects are shared with
     * nselist, and the price writes in the bind paths also change the objects that nselist holds.
     */
    fun settemplist(nselist: ArrayList<Valuemodel>) {
        tempdata.clear()
        tempdata.addAll(nselist)
    }
    /**
     * Any tag other than "inactive", including a missing tag, shows the whiteeye drawable.
     */
    fun toggleimage(viw:ImageView){
        if (viw.tag=="inactive"){
            viw.setImageResource(R.mipmap.watch)
        }else{
            viw.setImageResource(R.drawable.whiteeye)
        }
    }


    // Updates the rows that are currently on screen in place, without rebinding
    fun refresh(recycler:RecyclerView?){
        // Positions come from App.nseprocessedlist and are then used to index mData and tempdata,
        // so those three lists have to keep the same order and length.
        for (valmodel in App.nseprocessedlist){
            // findViewHolderForAdapterPosition returns null for rows that are off screen or not
            // yet laid out, and those rows are skipped. indexOf gives the first equal element, so
            // duplicate entries all map to the first matching position.
            var holder = recycler!!.findViewHolderForAdapterPosition(App.nseprocessedlist.indexOf(valmodel))
            if (holder!=null) {
                pos = App.nseprocessedlist.indexOf(valmodel)

                val item = mData?.get(App.nseprocessedlist.indexOf(valmodel))
                val previous = tempdata?.get(App.nseprocessedlist.indexOf(valmodel))

                // Views are looked up again with findViewById rather than through the ViewHolder
                // fields, so the ids here have to match the ones used in the ViewHolder init.
                holder?.itemView?.findViewById<TextView>(R.id.name)!!.text = item?.name
                holder?.itemView?.findViewById<TextView>(R.id.expiry)!!.setText(item?.expiry)
                holder?.itemView?.findViewById<TextView>(R.id.price)!!.setText(item?.price!!.toDouble().toString())
                holder?.itemView?.findViewById<TextView>(R.id.change)!!.setText(item?.change!!.toDouble().toString())
                holder?.itemView?.findViewById<TextView>(R.id.pchange)!!.setText(item?.pchange)
                holder?.itemView?.findViewById<TextView>(R.id.open)!!.setText("O: "+item?.open!!.toDouble().toString())
                holder?.itemView?.findViewById<TextView>(R.id.high)!!.setText("H: "+item?.high!!.toDouble().toString())
                holder?.itemView?.findViewById<TextView>(R.id.low)!!.setText("L: "+item?.low!!.toDouble().toString())
                holder?.itemView?.findViewById<TextView>(R.id.close)!!.setText("C: "+item?.close!!.toDouble().toString())
                holder?.itemView?.findViewById<TextView>(R.id.askprice)!!.setText(item?.askprice!!.toDouble().toString())
                holder?.itemView?.findViewById<TextView>(R.id.bidprice)!!.setText(item?.bidprice!!.toDouble().toString())
                holder?.itemView?.findViewById<TextView>(R.id.buyers)!!.setText("("+item?.buyers!!.toDouble().toString()+")")
                holder?.itemView?.findViewById<TextView>(R.id.sellers)!!.setText("("+item?.sellers!!.toDouble().toString()+")")
                holder?.itemView?.findViewById<TextView>(R.id.oi)!!.setText("OI: "+item?.oi!!.toDouble().toString())
                holder?.itemView?.findViewById<TextView>(R.id.volume)!!.setText("V: "+item?.volume!!.toDouble().toString())
                holder?.itemView?.findViewById<TextView>(R.id.atp)!!.setText(item?.atp!!.toDouble().toString())

                // This repeats the watchlist check from onBindViewHolder, so a watchlist change
                // shows up on visible rows without a full rebind.
                if (App.getprefsarray(context!!,Utils.watchlist).contains(item?.channelName)){
                    holder?.itemView?.findViewById<ImageView>(R.id.eyeimage)!!.tag="active"
                }else{
                    holder?.itemView?.findViewById<ImageView>(R.id.eyeimage)!!.tag="inactive"
                }

                toggleimage(holder?.itemView?.findViewById<ImageView>(R.id.eyeimage)!!)

                // The price text was set just above, so its check against an empty string runs on
                // the freshly formatted value.
                if (item?.price!="" && holder?.itemView?.findViewById<TextView>(R.id.price)!!.text.toString()!="") {

                    // The same three-way comparison as in onBindViewHolder writes the new price
                    // back into the shared tempdata entry, so a bind and a refresh that run one
                    // after the other with the same price give a blank background the second time.
                    if (previous?.price!!.toDouble()>item?.price!!.toDouble()){
                        holder.itemView?.findViewById<TextView>(R.id.price)!!.background= context?.resources?.getDrawable(R.drawable.down)
                        previous?.price = item?.price!!.toDouble().toString()
                    }else if (previous?.price!!.toDouble()<item?.price!!.toDouble()){
                        holder.itemView?.findViewById<TextView>(R.id.price)!!.background= context?.resources?.getDrawable(R.drawable.up)
                        previous?.price = item?.price!!.toDouble().toString()

                    }else{
                        holder.itemView?.findViewById<TextView>(R.id.price)!!.background= context?.resources?.getDrawable(R.drawable.blank)
                        previous?.price = item?.price!!.toDouble().toString()

                    }

                }
                if (item?.change!!.length>0) {
                    if (item?.change!!.toDouble()<0){
                        holder!!.itemView?.findViewById<TextView>(R.id.change)!!.setTextColor(context.resources.getColor(R.color.red))
                        holder!!.itemView?.findViewById<TextView>(R.id.pchange)!!.setTextColor(context.resources.getColor(R.color.red))
                    }else{
                        holder!!.itemView?.findViewById<TextView>(R.id.change)!!.setTextColor(context.resources.getColor(R.color.green))
                        holder!!.itemView?.findViewById<TextView>(R.id.pchange)!!.setTextColor(context.resources.getColor(R.color.green))
                    }
                }
                // The same rule as in onBindViewHolder applies here: buyers at or above sellers
                // chooses cardup.
                if (item?.buyers!!.toDouble()>=item?.sellers!!.toDouble()){
                    holder?.itemView?.findViewById<CardView>(R.id.c2)!!.background = context.resources.getDrawable(R.drawable.cardup)
                }else{
                    holder?.itemView?.findViewById<CardView>(R.id.c2)!!.background = context.resources.getDrawable(R.drawable.carddown)
                }
                holder?.itemView?.findViewById<TextView>(R.id.buyers)!!.setTextColor(context.resources.getColor(R.color.green))
                holder?.itemView?.findViewById<TextView>(R.id.sellers)!!.setTextColor(context.resources.getColor(R.color.red))
            }
        }
    }
}
