package app.trace;

import java.io.Closeable;

import io.perfmark.PerfMark;

/**
 * Stateless singleton; closing it, e.g. in try-with-resources, calls PerfMark.stopTask().
 */
public final class Scope implements Closeable {
  static final Scope INSTANCE = new Scope();
  
  private Scope(){}
  
  @Override
  public void close() {
    PerfMark.stopTask();
  }
}
