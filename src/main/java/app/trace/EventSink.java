/*
 * No-op trace sink whose hooks do nothing and return shared sentinels: start yields rootContext
 * and currentTick yields emptyTick, both stamped Long.MIN_VALUE.
 */
package app.trace;

public class EventSink {
  static final NamedTimestamp rootContext = new NamedTimestamp("", Long.MIN_VALUE);
  static final Tick emptyTick = new Tick(Long.MIN_VALUE);
  
  /**
   * Only the shared rootContext instance is accepted; any other argument throws AssertionError.
   */
  protected EventSink(NamedTimestamp rootContext) {
    if (rootContext == EventSink.rootContext) return;
    
    throw new AssertionError("nope");
  }
  
  protected void end(NamedTimestamp ec) {}
  protected NamedTimestamp start(String name, long value) { return rootContext; }
  protected void finish(String name, NamedTimestamp ec) {}
    
  protected void onTick(Tick t) {}
  protected Tick currentTick() { return emptyTick; }
  
  protected void log(String value) {}
  protected void flush() {}
}
