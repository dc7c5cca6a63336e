package app.trace;

import io.perfmark.PerfMark;

/**
 * Hands on to PerfMark, whose task Scope ends.
 */
final class ScopeTracker {
  private ScopeTracker() {}

  static void stop() {
    PerfMark.stopTask();
  }
}
