package com.galvivo.promotion.ui.model

/**
 * The review prompt: title and message, the words of its three buttons (no, next, ok) and the
 * store page ok opens (none when blank).
 */
class Review(
    val title: String?,
    val msg: String?,
    val no: String?,
    val next: String?,
    val ok: String?,
    val url: String
)
