package app.grpc;

import com.google.common.base.Preconditions;

import io.grpc.CallCredentials;
import io.grpc.CallOptions;
import io.grpc.Channel;

import java.util.concurrent.Executor;

/**
 * Stubs are immutable: every with* method returns a new stub sharing the same channel and leaves
 * this one unchanged.
 */
public abstract class AbstractStub<S extends AbstractStub<S>> {
  private final Channel channel;
  private final CallOptions callOptions;

  /**
   * A factory with the purpose of creating new instances of the given stub type using a
   * channel and call options.
   */
  public interface StubFactory<T extends AbstractStub<T>> {
    /**
     * Returns a new, constructed stub with the provided channel and call options.
     */
    T create(Channel channel, CallOptions callOptions);
  }

  /**
   * Constructor for use by subclasses, with the default initialization.
   */
  protected AbstractStub(Channel channel, CallOptions callOptions) {
    // A null channel or null options fails here with a NullPointerException naming the argument,
    // not later at call time.
    this.channel = Preconditions.checkNotNull(channel, "channel");
    this.callOptions = Preconditions.checkNotNull(callOptions, "callOptions");
  }

  /**
   * Creates a new stub of the same type with the given channel and call options.
   */
  protected abstract S build(Channel channel, CallOptions callOptions);

  /**
   * Returns the call options.
   */
  public final CallOptions getCallOptions() {
    return callOptions;
  }

  /**
   * Returns a new stub that uses the given call credentials.
   */
  public final S withCallCredentials(CallCredentials credentials) {
    return build(channel, callOptions.withCallCredentials(credentials));
  }

  /**
   * Returns a new stub that uses the given executor for its asynchronous calls.
   */
  public final S withExecutor(Executor executor) {
    return build(channel, callOptions.withExecutor(executor));
  }
}
