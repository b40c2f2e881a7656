/*
 * Turns a string into a plain-text request body.
 */
package app.camera.config

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Marks the body as text/plain; toMediaTypeOrNull returns null only on a malformed type.
 */
fun String.toRequestBody(): RequestBody =
    this.toRequestBody("text/plain".toMediaTypeOrNull())
