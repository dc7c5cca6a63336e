/*
 * Wraps a list of strings as a serializable value whose encoded type name is fixed by its serial
 * name.
 */
package app.city2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.example.weather.multiplatform.model.CityHistory")
data class CityHistory(
    val list: List<String>
)
