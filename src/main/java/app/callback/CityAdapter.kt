package app.callback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import geocode.City
import pl.telvonix.icm.pogoda.R

class CityAdapter(private val onCityClicked: (City) -> Unit) : RecyclerView.Adapter<CityAdapter.CityViewHolder>() {

    /**
     * Holds the caller's list itself, so later changes to that list show only after the next
     * setCities call.
     */
    private var cities: List<City> = listOf()

    // Replaces displayed cities and refreshes the list.
    fun setCities(entries: List<City>) {
        this.cities = entries
        notifyDataSetChanged()
    }

    // Reports how many cities are displayed.
    override fun getItemCount(): Int = cities.size

    // Inflates the city row layout for a list item.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        return CityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.city_list_item_view, parent, false))
    }

    // Binds a city to the row and handles click and optional description.
    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        val city = cities[position]
        holder.nameView.text = city.name
        // Set on every bind, because a recycled holder would otherwise keep the previous city's
        // listener.
        holder.container.setOnClickListener {
            onCityClicked(city)
        }
        // Both branches set visibility, since a recycled row may still be hidden or show another
        // city's text.
        if (city.details == null) {
            holder.descriptionView.visibility = View.GONE
        } else {
            holder.descriptionView.text = city.details
            holder.descriptionView.visibility = View.VISIBLE
        }
    }

    inner class CityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.cityName)
        val descriptionView: TextView = view.findViewById(R.id.cityDescription)
        val container: LinearLayout = view.findViewById(R.id.cityContainer)
    }
}
