/*
 * Adds option hooks: manifest parsing is reported as enabled and applyOptions does nothing.
 */
package app.glide;

import android.content.Context;

public abstract class ConfigurableModule extends ComponentModule {

	public boolean isManifestParsingEnabled() {
		return true;
	}

	public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {

	}
}
