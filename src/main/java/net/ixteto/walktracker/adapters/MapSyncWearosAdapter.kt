/*
 * Shows one row per map file, with upload and delete buttons that pass the row's item to the
 * listener. setDisabled switches every row's buttons at once by rebinding all rows. Each bind
 * reads the item's availability flags together with disabled to decide which buttons appear.
 */
package net.ixteto.walktracker.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.ixteto.walktracker.R
import net.ixteto.walktracker.domain.MapSyncWearos

class MapSyncWearosAdapter(
    private val items: List<MapSyncWearos>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<MapSyncWearosAdapter.ViewHolder>() {
    /**
     * Starts true, so no buttons show until setDisabled(false) is called.
     */
    private var disabled = true

    interface OnItemClickListener {
        fun onItemUploadClick(item: MapSyncWearos)
        fun onItemDeleteClick(item: MapSyncWearos)
    }

    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
        // A full rebind is needed because every row's button visibility depends on this flag.
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemUpload: ImageButton = itemView.findViewById(R.id.uploadButton)
        val itemDelete: ImageButton = itemView.findViewById(R.id.deleteButton)
        val itemTextView: TextView = itemView.findViewById(R.id.nameTextView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_map_sync_wearos, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mapSyncWearos = items[position]

        holder.itemTextView.text = mapSyncWearos.displayName
        // Listeners are set again on each bind because recycled holders would otherwise act on the
        // item they were bound to before.
        holder.itemUpload.setOnClickListener {
            listener.onItemUploadClick(mapSyncWearos)
        }
        holder.itemDelete.setOnClickListener {
            listener.onItemDeleteClick(mapSyncWearos)
        }

        // Can we delete this file?
        if (!mapSyncWearos.availableAtWearOs || disabled) { holder.itemDelete.visibility = View.INVISIBLE } else { holder.itemDelete.visibility = View.VISIBLE }
        // Can we upload this file?
        if (!mapSyncWearos.availableAtMobile || disabled) { holder.itemUpload.visibility = View.INVISIBLE } else { holder.itemUpload.visibility = View.VISIBLE }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
