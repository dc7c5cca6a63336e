/*
 * Immutable holder of a single long tick value.
 */
package app.trace;

public final class Tick {
  final long value;
  Tick(long value) {
    this.value = value;
  }
}
