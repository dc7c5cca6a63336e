package convert;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

/**
 * Glide's UnitTranscoder: hands the resource on unchanged.
 */
public class Converter<Z> extends UnitTranscoder<Z> {
}
