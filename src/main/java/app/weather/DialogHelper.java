/*
 * Static helpers for Android dialogs and preference reads: two AlertDialogs, a one-shot read of a
 * stored city and a Google Play services check. The dialogs show only a positive button, so
 * dismissing them runs no action.
 */
package app.weather;

import android.app.AlertDialog;
import android.content.Context;
import pl.telvonix.icm.pogoda.R;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public abstract class DialogHelper {
	public static void showBatteryDialog(Context ctx) {
		

		// Below API 23 (M) the method returns without showing anything.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			new AlertDialog.Builder(ctx)
				.setTitle(ctx.getString(R.string.alarm_hint))
				.setMessage(ctx.getString(R.string.battery_optimization))
				.setPositiveButton(R.string.settings, (dialog, id) -> {
					// Opens the system list of apps' battery optimization settings through the
					// dialog's context.
					Intent intent = new Intent();
    				intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
    				ctx.startActivity(intent);
				})
				.show();
		}
	}

	/**
	 * Read-once: the stored city is returned and removed, so a second call returns null until the
	 * value is written again.
	 */
	public static String consumeSelectedCity(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String city = prefs.getString("widget_selected_city", null);
        if (city != null) {
            prefs.edit().remove("widget_selected_city").apply();
        }
        return city;
    }

    public static boolean isSupported(Context context) {
        return false;
    }
    
    /**
     * Only SERVICE_DISABLED and SERVICE_MISSING count as unusable; other codes, such as an update
     * being required, return true.
     */
    public static boolean isPlayServicesUsable(Context ctx) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(ctx);

        if (resultCode == ConnectionResult.SERVICE_DISABLED || resultCode == ConnectionResult.SERVICE_MISSING) {
            return false;
        }

        return true;
    }

    public interface Confirmation {
        void onConfirm();
    }

    public static void showConfirmDialog(Context ctx, Confirmation confirmation) {

        new AlertDialog.Builder(ctx)
            .setTitle(ctx.getString(R.string.remove_bookmark))
            .setMessage(ctx.getString(R.string.are_you_sure))
            .setPositiveButton(R.string.yes, (dialog, id) -> {confirmation.onConfirm();})
            .show();
    }
}
