package app.place

/**
 * LocalPlace and RemotePlace are data classes, so equality compares every field, name included.
 */
sealed interface NamedPlace {
    val name: String


    data class LocalPlace (
        override val name: String,
        val pointX: String,
        val pointY: String,
        val isFromHistory: Boolean
    ) : NamedPlace

    data class RemotePlace (
        override val name: String,
        val details: String?,
        val latitude: String,
        val longitude: String
    ) : NamedPlace


}
