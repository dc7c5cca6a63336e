package pipeline;

import androidx.core.util.Pools;

import com.bumptech.glide.load.engine.LoadPath;

import java.util.List;

/**
 * Glide's LoadPath: tries its steps in order.
 */
public class Pipeline<Data, ResourceType, Transcode> extends LoadPath<Data, ResourceType, Transcode> {
	public Pipeline(Class<Data> dataClass, Class<ResourceType> resourceClass, Class<Transcode> transcodeClass,
			List<PipelineStep<Data, ResourceType, Transcode>> steps, Pools.Pool<List<Throwable>> listPool) {
		super(dataClass, resourceClass, transcodeClass, (List) steps, listPool);
	}
}
