/*
 * Shows a list of WeatherRecord entries as one card per day in a RecyclerView, and opens the
 * explorer screen when a card is tapped. onCreateViewHolder inflates the card layout and stores
 * the parent's Context. bindItem uses that Context for formatting and resources, and openExplorer
 * uses it to start the activity, so no card can be bound before a holder has been created.
 * bindItem fills the labels, icon, temperature and rainfall from the record at the given position.
 * A tap hands the whole list, the position and the city name to the explorer screen.
 */
package app.forecast.list;

import app.city.UnitFormat;

import app.weather.WeatherText;
import app.weather.WindText;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.github.pwittchen.weathericonview.WeatherIconView;

import java.util.ArrayList;
import java.util.List;

import app.model.WeatherRecord;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.ui.MainActivity;
import pl.telvonix.icm.pogoda.ui.WeatherExplorerActivity;

public class DailyForecastAdapter extends RecyclerView.Adapter {

    /**
     * Taken from the parent in onCreateViewHolder and null until the first holder exists.
     * openExplorer casts it to MainActivity, so this list must be shown inside that activity.
     */
    private Context context;

    /**
     * Elements are cast to WeatherRecord when bound. openExplorer also casts the list itself to an
     * ArrayList of Parcelable, so any other list type fails with ClassCastException when a card is
     * tapped.
     */
    private List items;

    private String cityName;

    public DailyForecastAdapter(List items, String cityName)
    {
        super();
        this.items = items;
        this.cityName = cityName;
    }

    private String getCityName()
    {
        return cityName;
    }

    private List getItems()
    {
        return this.items;
    }

    /**
     * Caches the six child views of one card, looked up by id once when the card is inflated, so
     * binding does not search the view tree again.
     */
    public class DailyViewHolder extends RecyclerView.ViewHolder
    {
        private TextView dayView;
        private TextView descriptionView;
        private TextView temperatureView;
        private TextView rainfallView;

        private WeatherIconView iconView;

        private CardView cardView;

        public DailyViewHolder(View view)
        {
            super(view);
            dayView = view.findViewById(R.id.um_label_top);
            descriptionView = view.findViewById(R.id.um_label_bottom);
            temperatureView = view.findViewById(R.id.um_temperature);
            rainfallView = view.findViewById(R.id.um_rainfall);
            iconView = view.findViewById(R.id.um_forecast_icon);
            cardView = view.findViewById(R.id.um_card);
        }

        static TextView getDayView(DailyViewHolder viewHolder)
        {
            return viewHolder.dayView;
        }

        static TextView getDescriptionView(DailyViewHolder viewHolder)
        {
            return viewHolder.descriptionView;
        }

        static TextView getTemperatureView(DailyViewHolder viewHolder)
        {
            return viewHolder.temperatureView;
        }

        static TextView getRainfallView(DailyViewHolder viewHolder)
        {
            return viewHolder.rainfallView;
        }

        static WeatherIconView getIconView(DailyViewHolder viewHolder)
        {
            return viewHolder.iconView;
        }

        static CardView getCardView(DailyViewHolder viewHolder)
        {
            return viewHolder.cardView;
        }
    }

    public void bindItem(DailyViewHolder viewHolder, int position)
    {
        // Marks the holder as not reusable for another position, so the margin and click listener
        // set below stay with this card only.
        viewHolder.setIsRecyclable(false);
        DailyViewHolder.getDayView(viewHolder).setText(((WeatherRecord) items.get(position)).getDayLabel());

        // The record's day part and the Context go to WeatherText, which returns the text shown
        // under the day label.
        DailyViewHolder.getDescriptionView(viewHolder).setText(WeatherText.describeTendency(context, ((WeatherRecord) items.get(position)).getDayPart()));

        // WindText maps sunrise, sunset, the time label and six weather values of the record to
        // the icon resource shown on the card.
        DailyViewHolder.getIconView(viewHolder).setIconResource(WindText.getWeatherDescription(context,
                                                                ((WeatherRecord) items.get(position)).getSunrise(),
                                                                ((WeatherRecord) items.get(position)).getSunset(),
                                                                ((WeatherRecord) items.get(position)).getTimeLabel(),
                                                                ((WeatherRecord) items.get(position)).getTemperature(),
                                                                ((WeatherRecord) items.get(position)).getFog(),
                                                                ((WeatherRecord) items.get(position)).getPrecipitation(),
                                                                ((WeatherRecord) items.get(position)).getStormLevel(),
                                                                ((WeatherRecord) items.get(position)).getWindSpeed(),
                                                                ((WeatherRecord) items.get(position)).getCloudCover()));

        // The same trailing true is passed to both UnitFormat calls, for temperature and for
        // rainfall.
        DailyViewHolder.getTemperatureView(viewHolder).setText(UnitFormat.formatTemperature(context, ((WeatherRecord) items.get(position)).getTemperature(), true));
        DailyViewHolder.getRainfallView(viewHolder).setText(UnitFormat.formatRainfall(context, ((WeatherRecord) items.get(position)).getPrecipitation(), true));

        // Only the last card gets the extra margin; with 5 items that is position 4. An empty list
        // binds no cards, so this branch never runs with a count of 0.
        if (position == getItemCount() - 1)
        {
            // getDimension returns pixels as a float, and the cast truncates it; for example, 8dp
            // on a screen of density 2 gives 16.
            int margin = (int) context.getResources().getDimension(R.dimen.padding_small);
            // The cast assumes the card's parent supplies MarginLayoutParams. setMargins changes
            // that params object in place.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) DailyViewHolder.getCardView(viewHolder).getLayoutParams();
            layoutParams.setMargins(margin, margin, margin, margin);
        }

        // The lambda captures the position at bind time, so a tap opens the explorer at the card
        // that was bound here.
        DailyViewHolder.getCardView(viewHolder).setOnClickListener((View view) -> openExplorer(position, view));
    }

    /**
     * Packs the list, the tapped index, the city name and the type tag day_summary into one
     * Bundle. It then starts WeatherExplorerActivity for a result with request code 3.
     */
    private void openExplorer(int position, View view)
    {
        Bundle bundle = new Bundle();
        // The explorer gets the full list plus an index, not a single record; the cast requires an
        // ArrayList of Parcelable records.
        bundle.putParcelableArrayList("um_list", (ArrayList<? extends Parcelable>) getItems());
        bundle.putInt("element", position);
        bundle.putString("cityname", getCityName());
        bundle.putString("type", "day_summary");

        Intent intent_explorer = new Intent(context, WeatherExplorerActivity.class);
        intent_explorer.putExtras(bundle);
        ((MainActivity) context).startActivityForResult(intent_explorer, 3);
    }

    /**
     * RecyclerView calls this before any bind, and it is where context is set for bindItem and
     * openExplorer.
     */
    @Override
    public DailyForecastAdapter.DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        context = parent.getContext();

        // Passing attachToRoot as false lets RecyclerView attach the card itself, while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_forecast, parent, false);

        return new DailyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        bindItem((DailyViewHolder)viewHolder, position);
    }

    public int getItemCount()
    {
        return items.size();
    }
}
