package app.grpc;

import io.grpc.CallOptions;

/**
 * The call option that records which kind of stub started a call.
 */
final class StubCalls {
  enum StubKind { ASYNC }

  static final CallOptions.Key<StubKind> STUB_KIND_OPTION = CallOptions.Key.create("internal-stub-type");

  private StubCalls() {
  }
}
