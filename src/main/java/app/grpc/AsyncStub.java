package app.grpc;

import io.grpc.CallOptions;
import io.grpc.Channel;

/**
 * Base for async stubs; construction rules come from AbstractStub.
 */
public abstract class AsyncStub<S extends AsyncStub<S>> extends AbstractStub<S> {
  /**
   * Constructor for use by subclasses, with the default initialization.
   */
  protected AsyncStub(Channel channel, CallOptions callOptions) {
    super(channel, callOptions);
  }

  /**
   * Returns a new async stub with the given channel and the default call options.
   */
  public static <T extends AbstractStub<T>> T newStub(
      StubFactory<T> factory, Channel channel) {
    return newStubWithOptions(factory, channel, CallOptions.DEFAULT);
  }

  /**
   * Returns a new async stub with the given channel and call options.
   */
  public static <T extends AbstractStub<T>> T newStubWithOptions(
      StubFactory<T> factory, Channel channel, CallOptions callOptions) {
    return factory.create(channel, callOptions.withOption(StubCalls.STUB_KIND_OPTION, StubCalls.StubKind.ASYNC));
  }
}
