package app.city2

/**
 * Formats the city as "name;x;y".
 */
fun City.toCsv(): String {
    // The name must not contain ';', or splitting on ';' no longer yields name, x, y.
    return "${this.name};${this.x};${this.y}"
}
