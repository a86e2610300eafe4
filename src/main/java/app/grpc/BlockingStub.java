package app.grpc;

import io.grpc.CallOptions;
import io.grpc.Channel;

/**
 * Only passes through to AbstractStub, which rejects a null channel or null options.
 */
public abstract class BlockingStub<S extends BlockingStub<S>> extends AbstractStub<S> {
  /**
   * Constructor for use by subclasses, with the default initialization.
   */
  protected BlockingStub(Channel channel, CallOptions callOptions) {
    super(channel, callOptions);
  }
}
