package pipeline;

import androidx.core.util.Pools;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.util.List;

/**
 * Glide's DecodePath: decodes with the first decoder that succeeds, then transcodes.
 */
public class PipelineStep<Data, ResourceType, Transcode> extends DecodePath<Data, ResourceType, Transcode> {
	public PipelineStep(Class<Data> dataClass, Class<ResourceType> resourceClass, Class<Transcode> transcodeClass,
			List<? extends ResourceDecoder<Data, ResourceType>> decoders,
			ResourceTranscoder<ResourceType, Transcode> transcoder, Pools.Pool<List<Throwable>> listPool) {
		super(dataClass, resourceClass, transcodeClass, decoders, transcoder, listPool);
	}
}
