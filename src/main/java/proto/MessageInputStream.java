package proto;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import com.google.common.io.ByteStreams;

import io.grpc.Drainable;
import io.grpc.KnownLength;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An {@link InputStream} over a protobuf message that serializes the message lazily,
 * writing it straight into the caller's buffer or sink when possible.
 */
final class MessageInputStream extends InputStream implements Drainable, KnownLength {

  /**
   * Set until the message is serialized or drained; afterwards reads use bytes, or return -1 when
   * both are null.
   */
  private MessageLite message;
  private final Parser<?> parser;
  private ByteArrayInputStream bytes;

  MessageInputStream(MessageLite message, Parser<?> parser) {
    this.message = message;
    this.parser = parser;
  }

  @Override
  public int available() {
    if (message != null) {
      return message.getSerializedSize();
    }
    else if (bytes != null) {
      return bytes.available();
    }
    else {
      return 0;
    }
  }

  @Override
  public int read() {
    if (message != null) {
      // The first single-byte read switches to a buffer built from the message and drops the
      // message, so this happens only once.
      bytes = new ByteArrayInputStream(message.toByteArray());
      message = null;
    }
    if (bytes != null) {
      return bytes.read();
    }
    else {
      return -1;
    }
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (message != null) {
      int size = message.getSerializedSize();
      // An empty message ends the stream at once.
      if (size == 0) {
        message = null;
        bytes = null;
        return -1;
      }
      // Partial reads fall back to a buffer. For example, with size 100 and len 64, this read
      // returns 64 and the next returns 36.
      if (len >= size) {
        // The whole message fits: serialize directly into the caller's buffer.
        CodedOutputStream stream = CodedOutputStream.newInstance(b, off, size);
        message.writeTo(stream);
        stream.flush();
        stream.checkNoSpaceLeft();
        // Clearing both sources makes every later read return -1.
        message = null;
        bytes = null;
        return size;
      } else {
        bytes = new ByteArrayInputStream(message.toByteArray());
        message = null;
      }
    }

    if (bytes != null) {
      return bytes.read(b, off, len);
    }
    else {
      return -1;
    }
  }

  @Override
  public int drainTo(OutputStream sink) throws IOException {
    int written;
    // Drains whichever source remains into the sink. A consumed stream writes 0, and both sources
    // end up null.
    if (message != null) {
      written = message.getSerializedSize();
      message.writeTo(sink);
      message = null;
    }
      else if (bytes != null) {
      // The long count from the copy is narrowed to an int.
      written = (int) ByteStreams.copy(bytes, sink);
      bytes = null;
    }
      else {
      written = 0;
    }
    return written;
  }

  /** Returns the wrapped message; throws if it has already been consumed. */
  MessageLite getMessage() {
    if (message != null) {
      return message;
    }
    else {
      throw new IllegalStateException("message not available");
    }
  }

  /** Returns the parser for this stream's message type. */
  Parser<?> getParser() {
    return parser;
  }
}
