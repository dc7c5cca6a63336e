package pl.telvonix.icm.pogoda.meteo3.appwidget.calbevex;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import java.io.File;

import kotlin.Unit;

import app.city2.City;
import app.repository.ForecastRepository;
import app.storage.DefaultCityReader;
import talmerel.MeteogramDownloader;

import pl.telvonix.icm.pogoda.R;
import pl.telvonix.icm.pogoda.meteo3.ui.StartActivity;

/**
 * Shows the default city's meteogram for the latest model run and opens the app when tapped.
 * StartActivity asks for a refresh with a bare ACTION_APPWIDGET_UPDATE (no ids), so the provider
 * looks its own ids up.
 */
public class WidgetCalbevex extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WidgetCalbevex.class)));
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        if (appWidgetIds.length == 0) return;
        Application application = (Application) context.getApplicationContext();
        // The latest run and its meteogram are fetched off the main thread; MeteogramDownloader writes the
        // image to its cache, which is then shown.
        new Thread(() -> {
            City city = new DefaultCityReader(application).loadDefaultCity();
            RemoteViews views = new RemoteViews(application.getPackageName(), R.layout.widget_calbevex);
            views.setOnClickPendingIntent(R.id.widget_calbevex_root, PendingIntent.getActivity(application, 0,
                    new Intent(application, StartActivity.class), PendingIntent.FLAG_IMMUTABLE));
            if (city == null) {
                views.setTextViewText(R.id.widget_calbevex_city, application.getString(R.string.widget_calbevex_no_city));
            } else {
                String x = String.valueOf(city.getX());
                String y = String.valueOf(city.getY());
                new ForecastRepository(application).fetchLatestTimestamp(error -> Unit.INSTANCE, timestamp -> {
                    new MeteogramDownloader(application, x, y, timestamp);
                    return Unit.INSTANCE;
                });
                views.setTextViewText(R.id.widget_calbevex_city, city.getName());
                File image = new File(application.getFilesDir() + "/um_calbevex_cache/" + x + "," + y + ".png");
                if (image.exists()) {
                    views.setImageViewBitmap(R.id.widget_calbevex_image, BitmapFactory.decodeFile(image.getPath()));
                }
            }
            manager.updateAppWidget(appWidgetIds, views);
        }).start();
    }
}
