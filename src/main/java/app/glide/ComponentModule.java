package app.glide;

import android.content.Context;

import com.bumptech.glide.c_2;
import com.bumptech.glide.h_2;

public abstract class ComponentModule {
	/**
	 * Does nothing by default. Subclasses override it to add components.
	 */
	public void registerComponents(Context context, c_2 registry, h_2 glide) {

	}
}
