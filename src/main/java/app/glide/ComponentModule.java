/*
 * Supplies a no-op component-registration hook for subclasses to override.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class ComponentModule {
	public void registerComponents(Context context, Registry registry, Glide glide) {

	}
}
