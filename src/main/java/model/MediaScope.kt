package model

/**
 * Which photos the gallery lists: every image in MediaStore, or only the app's own (paths
 * containing "Doka").
 */
enum class MediaScope {
    ALL,
    APP_ONLY,
}
