/*
 * Shows a list of NamedPlace entries in a RecyclerView, with one row layout for LocalPlace and
 * another for RemotePlace. getItemViewType maps each item's subtype to a type code, and
 * onCreateViewHolder inflates the matching binding and holder. onBindViewHolder then casts the
 * item back to the subtype that holder expects. Both holders pass a tap on their row to the same
 * onCityClicked callback, and lists given to submitList are diffed with CityDiffCallback.
 */
package app.citypicker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.place.NamedPlace
import app.databinding.ItemLocalCityBinding
import app.databinding.ItemRemoteCityBinding

class CityAdapter(
    private val onCityClicked: (NamedPlace) -> Unit
) : ListAdapter<NamedPlace, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        private val diffCallback = CityDiffCallback()
    }

    /**
     * The when has no else branch, so LocalPlace and RemotePlace are the only subtypes it can
     * meet, and each must map to its own code.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is NamedPlace.LocalPlace -> TYPE_LOCAL
            is NamedPlace.RemotePlace -> TYPE_REMOTE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_LOCAL -> {
                val binding = ItemLocalCityBinding.inflate(layoutInflater, parent, false)
                LocalCityViewHolder(binding, onCityClicked)
            }
            TYPE_REMOTE -> {
                val binding = ItemRemoteCityBinding.inflate(layoutInflater, parent, false)
                RemoteCityViewHolder(binding, onCityClicked)
            }
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because each holder's class was chosen from getItemViewType for the same
        // position; a holder of any other class is left unbound.
        when (holder) {
            is LocalCityViewHolder -> holder.bind(getItem(position) as NamedPlace.LocalPlace)
            is RemoteCityViewHolder -> holder.bind(getItem(position) as NamedPlace.RemotePlace)
        }
    }

    class LocalCityViewHolder(
        private val binding: ItemLocalCityBinding,
        private val onCityClicked: (NamedPlace) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(cityEntry: NamedPlace.LocalPlace) = with(binding) {
            // The history icon is shown only for entries marked as coming from history.
            historyIcon.isVisible = cityEntry.isFromHistory
            cityName.text = cityEntry.name
            container.setOnClickListener { onCityClicked(cityEntry) }
        }
    }

    class RemoteCityViewHolder(
        private val binding: ItemRemoteCityBinding,
        private val onCityClicked: (NamedPlace) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(cityEntry: NamedPlace.RemotePlace) = with(binding) {
            cityName.text = cityEntry.name
            details.text = cityEntry.details
            container.setOnClickListener { onCityClicked(cityEntry) }
        }
    }

    /**
     * Items count as the same only when they are the same object; for those, equal contents mean
     * the row is not rebound.
     */
    private class CityDiffCallback : DiffUtil.ItemCallback<NamedPlace>() {
        override fun areItemsTheSame(oldItem: NamedPlace, newItem: NamedPlace): Boolean =
            oldItem === newItem

        override fun areContentsTheSame(oldItem: NamedPlace, newItem: NamedPlace): Boolean =
            oldItem == newItem
    }

}

/**
 * The two codes must differ, since onCreateViewHolder picks the layout by this value alone.
 */
private const val TYPE_LOCAL = 0
private const val TYPE_REMOTE = 1
