/*
 * Immutable pair of a name and a long timestamp.
 */
package app.trace;

public final class NamedTimestamp {
  final String name;
  final long timestamp;
  NamedTimestamp(String name, long timestamp) {
    this.name = name;
    this.timestamp = timestamp;
  }
}
