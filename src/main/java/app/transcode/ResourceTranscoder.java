package app.transcode;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for transcoding from one resource type to another.
 *
 * @param <Z> The type of the resource that will be transcoded.
 * @param <R> The type of resource that will be transcoded to.
 */
public interface ResourceTranscoder<Z, R> {
  /**
   * Implementations here may return null or the very resource they were given.
   */
  Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
