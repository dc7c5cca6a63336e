package app.trace;

import java.io.Closeable;

/**
 * Stateless singleton; closing it, e.g. in try-with-resources, calls ScopeTracker.stop().
 */
public final class Scope implements Closeable {
  static final Scope INSTANCE = new Scope();
  
  private Scope(){}
  
  @Override
  public void close() {
    ScopeTracker.stop();
  }
}
