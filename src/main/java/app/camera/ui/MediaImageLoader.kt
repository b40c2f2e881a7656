/*
 * Loads device images through MediaStore for a GalleryFragment and lays them out as gallery rows.
 * One query fills a flat list of GalleryImageItem, which is kept in items. A single greedy pass
 * then walks that list and packs neighbouring images into rows of one to three by orientation.
 * Finally, on Main, it either shows the empty view or hands the rows to imageAdapter.
 */
package app.camera.ui

import android.content.ContentUris
import android.provider.MediaStore
import android.view.View
import androidx.core.database.getIntOrNull
import androidx.core.database.getLongOrNull
import androidx.core.database.getStringOrNull
import com.obrilix.doka.entity.GalleryGroupItem
import com.obrilix.doka.entity.GalleryImageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.MediaScope

/**
 * Queries MediaStore images newest first, stores them in items, and groups them into gallery
 * rows. The query runs on the caller's dispatcher, and only the view updates switch to Main.
 */
suspend fun GalleryFragment.loadMediaImages(type: MediaScope) {
    val contentResolver = requireContext().contentResolver
    val output = ArrayList<GalleryImageItem>()
    val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val projection = listOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATE_TAKEN,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.ORIENTATION,
        MediaStore.Images.Media.WIDTH,
        MediaStore.Images.Media.HEIGHT,
    )
    // The when must cover every MediaScope value so that both vals are definitely assigned, so a
    // new scope needs its own branch here.
    val selection: String?
    val selectionArgs: Array<String>?
    when (type) {
        MediaScope.ALL -> {
            selection = null
            selectionArgs = null
        }
        MediaScope.APP_ONLY -> {
            // APP_ONLY keeps rows whose file path contains Doka anywhere, passed as a bound
            // argument. ALL passes null for both, so every external image is returned.
            selection = "${MediaStore.Images.Media.DATA} LIKE ?"
            selectionArgs = arrayOf("%Doka%")
        }
    }
    // The grouping below pairs neighbours in this order, so changing the sort changes which images
    // share a row.
    val sortOrder = "${MediaStore.Images.Media.DATE_TAKEN} DESC"

    // A null cursor skips the block and leaves output empty, which later shows the empty view. use
    // closes the cursor even when getColumnIndexOrThrow throws on a missing column.
    contentResolver.query(collection, projection.toTypedArray(), selection, selectionArgs, sortOrder)?.use { cursor ->
        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
        val dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)
        val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
        val pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        val orientationColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION)
        val widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)
        val heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)
        while (cursor.moveToNext()) {
            val id = cursor.getLong(idColumn)
            // Missing dates, names, paths and sizes default to 0 or empty instead of skipping the row.
            val dateTaken = cursor.getLongOrNull(dateColumn) ?: 0L
            val displayName = cursor.getStringOrNull(nameColumn).orEmpty()
            val sourceWidth = cursor.getIntOrNull(widthColumn) ?: 0
            val sourceHeight = cursor.getIntOrNull(heightColumn) ?: 0
            // The content URI is built from the row id alone, so it exists even when the DATA path
            // is null.
            val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            val dataPath = cursor.getStringOrNull(pathColumn)
            val orientation = cursor.getIntOrNull(orientationColumn) ?: 0
            // Swap the dimensions for images rotated by 90 or 270 degrees.
            val width = if (orientation % 180 == 0) sourceWidth else sourceHeight
            val height = if (orientation % 180 == 0) sourceHeight else sourceWidth
            output += GalleryImageItem(
                uri = uri,
                dateTaken = dateTaken,
                name = displayName,
                path = dataPath.orEmpty(),
                orientation = orientation,
                width = width,
                height = height,
            )
        }
    }
    // items keeps the flat list in date order, separate from the grouping.
    items = output

    // Rows: 1 = three portraits or a single portrait, 4 = two portraits,
    // 2 = portrait with landscape, 3 = two landscapes or a single landscape.
    val groupedItems = ArrayList<GalleryGroupItem>()
    var index = 0
    while (index < output.size) {
        val item1 = output[index]
        // Squares count as portrait. isLandscape is the exact opposite, so each image is one or
        // the other.
        val isPortrait = item1.height >= item1.width
        val isLandscape = item1.width > item1.height

        // A three-image row needs three remaining images, all portrait or square.
        if (index + 2 < output.size) {
            val item2 = output[index + 1]
            val item3 = output[index + 2]
            val allVertical = listOf(item1, item2, item3).all { it.height >= it.width }
            if (allVertical) {
                groupedItems += GalleryGroupItem(
                    type = GalleryGroupItem.TYPE_THREE_VERTICAL,
                    images = listOf(item1, item2, item3),
                )
                index += 3
                continue
            }
        }

        if (index + 1 < output.size) {
            val item2 = output[index + 1]
            val isPortraitItem2 = item2.height >= item2.width
            val isLandscapeItem2 = item2.width > item2.height

            if (isPortrait && isPortraitItem2) {
                groupedItems += GalleryGroupItem(
                    type = GalleryGroupItem.TYPE_TWO_VERTICAL,
                    images = listOf(item1, item2),
                )
                index += 2
                continue
            }
            // Mixed rows keep list order, so the adapter gets either portrait then landscape or
            // landscape then portrait.
            if ((isPortrait && isLandscapeItem2) || (isLandscape && isPortraitItem2)) {
                groupedItems += GalleryGroupItem(
                    type = GalleryGroupItem.TYPE_TWO_MIXED,
                    images = listOf(item1, item2),
                )
                index += 2
                continue
            }
            // Only two landscapes reach this check, since any pair holding a portrait or square
            // was taken above.
            if (item1.width >= item1.height && item2.width >= item2.height) {
                groupedItems += GalleryGroupItem(
                    type = GalleryGroupItem.TYPE_TWO_HORIZONTAL,
                    images = listOf(item1, item2),
                )
                index += 2
                continue
            }
        }

        // A leftover single image reuses the three-vertical or two-horizontal type with just one
        // image, so the adapter must accept short lists. For example, portrait, portrait,
        // landscape yields a two-vertical row and then a one-image two-horizontal row.
        groupedItems += GalleryGroupItem(
            type = if (isPortrait) GalleryGroupItem.TYPE_THREE_VERTICAL else GalleryGroupItem.TYPE_TWO_HORIZONTAL,
            images = listOf(item1),
        )
        index += 1
    }

    // Views are touched only on Main. For an empty result imageAdapter is not updated and keeps
    // any earlier rows behind the hidden list.
    withContext(Dispatchers.Main) {
        if (output.isEmpty()) {
            binding.emptyView.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.emptyView.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            imageAdapter.setNewInstance(groupedItems)
        }
    }
}
