package app.transcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries are kept in registration order and the first match wins, so order decides which
 * transcoder handles overlapping types.
 */
public class TranscoderRegistry {
    private final List<Entry<?, ?>> entries = new ArrayList<>();

    public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder(Class<Z> dataClass,
        Class<R> resultClass) {
      // If the data already is a result type, the identity transcoder is returned and registered
      // entries are never consulted.
      if (resultClass.isAssignableFrom(dataClass)) {
        @SuppressWarnings("unchecked")
        ResourceTranscoder<Z, R> result = (ResourceTranscoder<Z, R>) IdentityTranscoder.getInstance();
        return result;
      }

      for (Entry<?, ?> entry : entries) {
        if (entry.handles(dataClass, resultClass)) {
          @SuppressWarnings("unchecked")
          ResourceTranscoder<Z, R> result = (ResourceTranscoder<Z, R>) entry.transcoder;
          return result;
        }
      }
      // No match throws rather than returning null.
      throw new IllegalArgumentException("No transcoder registered to transcode from " + dataClass
          + " to " + resultClass);
    }

    /**
     * Returns an empty list if there are no resource classes that the given data class can be
     * translated into that are also associated with the given resource class.
     *
     * @param dataClass     The class of data that must be transcoded.
     * @param resourceClass The class of resource that must be returned from the transcode from the
     *                      data class that will be returned.
     * @see #getTranscoder(Class, Class)
     */
    public synchronized <Z, R> List<Class<R>> getTranscodeTypes(Class<Z> dataClass,
        Class<R> resourceClass) {
      List<Class<R>> transcodeClasses = new ArrayList<>();
      // Same shortcut as getTranscoder: only resourceClass is returned.
      if (resourceClass.isAssignableFrom(dataClass)) {
        transcodeClasses.add(resourceClass);
        return transcodeClasses;
      }
      for (Entry<?, ?> entry : entries) {
        if (entry.handles(dataClass, resourceClass)) {
          // Adds the requested class, not the entry's, once per match; two matching entries give
          // [R, R].
          transcodeClasses.add(resourceClass);
        }
      }
      return transcodeClasses;
    }

    /**
     * Registers the given transcoder to handle transcoding from the dataClass to the resourceClass,
     *
     * @param dataClass     The type of data that will be transcoded.
     * @param resourceClass The resource class that will be transcoded to.
     * @param transcoder    The transcoder to register.
     * @param <Z>           The type of data that will be transcoded.
     * @param <R>           The type of resource that will be transcoded to.
     */
    public synchronized <Z, R> void register(Class<Z> dataClass, Class<R> resourceClass,
        ResourceTranscoder<Z, R> transcoder) {
      // Duplicates are kept, and an earlier entry is never replaced.
      entries.add(new Entry<>(dataClass, resourceClass, transcoder));
    }

    private static final class Entry<Z, R> {
      private final Class<Z> dataClass;
      private final Class<R> resourceClass;
      final ResourceTranscoder<Z, R> transcoder;

      Entry(Class<Z> dataClass, Class<R> resourceClass, ResourceTranscoder<Z, R> transcoder) {
        this.dataClass = dataClass;
        this.resourceClass = resourceClass;
        this.transcoder = transcoder;
      }

      /**
       * Data must be a subtype of the entry's data class and the entry's output a subtype of the
       * request; an entry from Bitmap to BitmapDrawable handles a request from Bitmap to Drawable.
       */
      public boolean handles(Class<?> dataClass, Class<?> resourceClass) {
        return this.dataClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(
            this.resourceClass);
      }
    }
}
