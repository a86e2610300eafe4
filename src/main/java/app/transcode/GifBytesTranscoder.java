/*
 * Returns the bytes in a GifDrawable's buffer as a byte resource without re-encoding the
 * animation.
 */
package app.transcode;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
        GifDrawable gif = toTranscode.get();
        ByteBuffer byteBuffer = gif.getBuffer();
        // Unlike BitmapToBytesTranscoder, this transcoder does not recycle the input resource.
        return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
    }

}
