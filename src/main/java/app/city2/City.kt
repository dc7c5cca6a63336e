/*
 * Pairs a city name with integer x and y values, the fields that "name;x;y" text holds.
 */
package app.city2

data class City(
    val name: String,
    val x: Int,
    val y: Int
)
