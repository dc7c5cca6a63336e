package app.place

/**
 * Local and Remote are data classes, so equality compares every field, name included.
 */
interface NamedPlace {
    val name: String


    data class Local (
        override val name: String,
        val x: String,
        val y: String,
        val isFromHistory: Boolean
    ) : NamedPlace

    data class Remote (
        override val name: String,
        val details: String?,
        val latitude: String,
        val longitude: String
    ) : NamedPlace


}
