package launch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Run by {@link LaunchMain}; its name keeps Surefire from running it. Starts the activity named by launch.activity
 * (default StartActivity, as the launcher icon does) with the extras of launch.extras, after writing launch.prefs
 * into the default preferences; idles the main looper, follows the activities it starts (a few hops), then prints the
 * visible screen's texts and writes it as a PNG to launch.png.
 * Lists are "key=value,key2:long=123" (types: string by default, int, long, bool, float).
 * Other properties: launch.wait (ms to idle each screen, default 10000), launch.qualifiers (device, Robolectric form).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private static final String START = "pl.telvonix.icm.pogoda.meteo3.ui.StartActivity";
    private static final int HOPS = 4;

    @Test
    public void launch() throws Exception {
        StubServer.start();
        RuntimeEnvironment.setQualifiers(System.getProperty("launch.qualifiers", "w360dp-h640dp-xhdpi"));
        Application app = RuntimeEnvironment.getApplication();
        writePrefs(app, values("launch.prefs"));

        String name = System.getProperty("launch.activity", START);
        Intent intent = new Intent().setClassName(app, name).putExtras(values("launch.extras"));
        if (name.equals(START)) intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        System.out.println("== " + name);
        ActivityController<? extends Activity> screen = build(name, intent);

        long wait = Long.getLong("launch.wait", 10000);
        for (int hop = 0; hop < HOPS; hop++) {
            Intent next = idle(wait);
            if (next == null) break;
            String target = next.getComponent() == null ? null : next.getComponent().getClassName();
            if (target == null || !isActivity(target)) {
                System.out.println("== started, not followed: " + next);
                continue;
            }
            System.out.println("== " + target);
            screen.pause();
            ActivityController<? extends Activity> started = build(target, next);
            screen.stop();
            if (screen.get().isFinishing()) screen.destroy();
            screen = started;
        }

        Activity activity = screen.get();
        System.out.println("== screen " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        writePng(activity.getWindow().getDecorView(), new File(System.getProperty("launch.png", "target/launch.png")));
    }

    private static ActivityController<? extends Activity> build(String className, Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(className).asSubclass(Activity.class), intent).setup();
    }

    private static boolean isActivity(String className) {
        try {
            return Activity.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Idles the main looper (its clock follows real time) until an activity is started or millis have passed. */
    private static Intent idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            if (image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() != null)
                System.out.println("[image " + idName(view) + " " + ((BitmapDrawable) image).getBitmap().getWidth() + "x"
                        + ((BitmapDrawable) image).getBitmap().getHeight() + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void writePng(View root, File file) throws IOException {
        if (root.getWidth() == 0) {
            DisplayMetrics display = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, display.widthPixels, display.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== png " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static Bundle values(String property) {
        Bundle values = new Bundle();
        for (String item : System.getProperty(property, "").split(",")) {
            if (item.isBlank()) continue;
            String[] keyValue = item.split("=", 2), keyType = keyValue[0].trim().split(":", 2);
            String key = keyType[0], value = keyValue.length > 1 ? keyValue[1] : "";
            switch (keyType.length > 1 ? keyType[1] : "string") {
                case "int": values.putInt(key, Integer.parseInt(value)); break;
                case "long": values.putLong(key, Long.parseLong(value)); break;
                case "bool": values.putBoolean(key, Boolean.parseBoolean(value)); break;
                case "float": values.putFloat(key, Float.parseFloat(value)); break;
                default: values.putString(key, value);
            }
        }
        return values;
    }

    @SuppressWarnings("deprecation")
    private static void writePrefs(Application app, Bundle prefs) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String key : prefs.keySet()) {
            Object value = prefs.get(key);
            if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Long) editor.putLong(key, (Long) value);
            else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Float) editor.putFloat(key, (Float) value);
            else editor.putString(key, (String) value);
        }
        editor.commit();
    }
}
