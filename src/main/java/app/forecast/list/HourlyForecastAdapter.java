/*
 * Binds a list of WeatherRecord entries to one row per hour in a RecyclerView, and opens the
 * explorer screen on tap with the type tag hour_summary. onCreateViewHolder inflates the row and
 * keeps the parent's Context, which every later bind and tap relies on for formatting and for
 * starting activities. bindItem writes the time and day labels, temperature, rainfall and icon. It
 * also shows a warning sign when SummaryText finds the hour notable, and hides the divider under
 * the last row. openExplorer passes the full list, the index and the city name on.
 */
package app.forecast.list;

import app.city.UnitFormat;

import app.weather.SummaryText;
import app.weather.WindText;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.pwittchen.weathericonview.WeatherIconView;

import java.util.ArrayList;
import java.util.List;

import app.model.WeatherRecord;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.ui.MainActivity;
import pl.telvonix.icm.pogoda.ui.WeatherExplorerActivity;

public class HourlyForecastAdapter extends RecyclerView.Adapter {

    /**
     * Null until onCreateViewHolder runs. It is cast to MainActivity when a row is tapped, so this
     * adapter only works inside that activity.
     */
    private Context context;

    /**
     * Elements are read as WeatherRecord. For a tap to work, the list must also be an ArrayList of
     * Parcelable objects.
     */
    private List items;

    private String cityName;

    public HourlyForecastAdapter(List items, String cityName)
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
     * Holds the eight child views of an hourly row, found by id once when the row is inflated.
     */
    public class HourlyViewHolder extends RecyclerView.ViewHolder
    {
        private TextView titleView;
        private TextView descriptionView;
        private TextView temperatureView;
        private TextView rainfallView;

        private WeatherIconView iconView;
        private ImageView alertIconView;

        private RelativeLayout itemLayout;
        private RelativeLayout dividerLayout;

        public HourlyViewHolder(View view)
        {
            super(view);
            titleView = view.findViewById(R.id.um_hour_label);
            descriptionView = view.findViewById(R.id.um_label_description);
            // The ids are used as they stand: temperature text goes to the um_wind_value view and
            // rainfall text to the um_temperature_value view.
            temperatureView = view.findViewById(R.id.um_wind_value);
            rainfallView = view.findViewById(R.id.um_temperature_value);
            iconView = view.findViewById(R.id.um_icon);
            alertIconView = view.findViewById(R.id.um_alert_sign);
            itemLayout = view.findViewById(R.id.um_layout);
            dividerLayout = view.findViewById(R.id.um_divider);
        }

        static RelativeLayout getDividerLayout(HourlyViewHolder viewHolder)
        {
            return viewHolder.dividerLayout;
        }

        static RelativeLayout getItemLayout(HourlyViewHolder viewHolder)
        {
            return viewHolder.itemLayout;
        }

        static TextView getDescriptionView(HourlyViewHolder viewHolder)
        {
            return viewHolder.descriptionView;
        }

        static TextView getTitleView(HourlyViewHolder viewHolder)
        {
            return viewHolder.titleView;
        }

        static TextView getRainfallView(HourlyViewHolder viewHolder)
        {
            return viewHolder.rainfallView;
        }

        static TextView getTemperatureView(HourlyViewHolder viewHolder)
        {
            return viewHolder.temperatureView;
        }

        static WeatherIconView getIconView(HourlyViewHolder viewHolder)
        {
            return viewHolder.iconView;
        }

        static ImageView getAlertIconView(HourlyViewHolder viewHolder) { return viewHolder.alertIconView; }
    }

    public void bindItem(HourlyViewHolder viewHolder, int position)
    {
        // Keeping the holder out of reuse matters here. The alert sign is only ever switched on
        // and the divider only switched off, so a reused holder would carry those states to a row
        // that should not show them.
        viewHolder.setIsRecyclable(false);
        HourlyViewHolder.getTitleView(viewHolder).setText(((WeatherRecord) items.get(position)).getTimeLabel());
        HourlyViewHolder.getDescriptionView(viewHolder).setText(((WeatherRecord) items.get(position)).getDayLabel());
        HourlyViewHolder.getTemperatureView(viewHolder).setText(UnitFormat.formatTemperature(context, ((WeatherRecord) items.get(position)).getTemperature(), true));
        HourlyViewHolder.getRainfallView(viewHolder).setText(UnitFormat.formatRainfall(context, ((WeatherRecord) items.get(position)).getPrecipitation(), true));

        // WindText turns sunrise, sunset, the time label and six weather values of the record into
        // the icon resource for this row.
        HourlyViewHolder.getIconView(viewHolder).setIconResource(WindText.getWeatherDescription(context,
                                                                 ((WeatherRecord) items.get(position)).getSunrise(),
                                                                 ((WeatherRecord) items.get(position)).getSunset(),
                                                                 ((WeatherRecord) items.get(position)).getTimeLabel(),
                                                                 ((WeatherRecord) items.get(position)).getTemperature(),
                                                                 ((WeatherRecord) items.get(position)).getFog(),
                                                                 ((WeatherRecord) items.get(position)).getPrecipitation(),
                                                                 ((WeatherRecord) items.get(position)).getStormLevel(),
                                                                 ((WeatherRecord) items.get(position)).getWindSpeed(),
                                                                 ((WeatherRecord) items.get(position)).getCloudCover()));

        // isNotable takes fog, precipitation, temperature, wind speed and storm level in that
        // order, which differs from the WindText argument order above. When it returns true the
        // warning sign is made visible; otherwise the sign keeps the visibility set in the layout.
        if (SummaryText.isNotable(((WeatherRecord) items.get(position)).getFog(),
                                  ((WeatherRecord) items.get(position)).getPrecipitation(),
                                  ((WeatherRecord) items.get(position)).getTemperature(),
                                  ((WeatherRecord) items.get(position)).getWindSpeed(),
                                  ((WeatherRecord) items.get(position)).getStormLevel()))
        {
            HourlyViewHolder.getAlertIconView(viewHolder).setVisibility(View.VISIBLE);
        }

        // The last row, at position count minus one, loses its divider so no line is drawn below
        // the list; for 24 items that is position 23.
        if (position == getItemCount() - 1)
        {
            HourlyViewHolder.getDividerLayout(viewHolder).setVisibility(View.GONE);
        }

        // The whole row layout is the click target, and the captured position is the one this
        // holder was bound with.
        HourlyViewHolder.getItemLayout(viewHolder).setOnClickListener((View view) -> openExplorer(position, view));
    }

    /**
     * Sends the list, the index, the city name and hour_summary to WeatherExplorerActivity in one
     * Bundle, and starts it for a result with request code 3. The daily list uses the same request
     * code, so only the type string tells the two sources apart in the extras.
     */
    private void openExplorer(int position, View view)
    {
        Bundle bundle = new Bundle();
        // Throws ClassCastException if the list given to the constructor is not an ArrayList of
        // Parcelable elements.
        bundle.putParcelableArrayList("um_list", (ArrayList<? extends Parcelable>) getItems());
        bundle.putInt("element", position);
        bundle.putString("cityname", getCityName());
        bundle.putString("type", "hour_summary");

        Intent intent_explorer = new Intent(context, WeatherExplorerActivity.class);
        intent_explorer.putExtras(bundle);
        ((MainActivity) context).startActivityForResult(intent_explorer, 3);
    }

    /**
     * Runs before any bind for this adapter, which is what makes context non-null in bindItem and
     * openExplorer.
     */
    @Override
    public HourlyForecastAdapter.HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        context = parent.getContext();

        // Inflated with attachToRoot false, so RecyclerView attaches the row while the parent's
        // layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly_forecast, parent, false);

        return new HourlyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        bindItem((HourlyViewHolder)viewHolder, position);
    }

    /**
     * bindItem also uses this count to find the last row.
     */
    public int getItemCount()
    {
        return items.size();
    }
}
