package org.rensalix.shadowchat.config

/**
 * Data class, so entries with identical fields compare and hash equal.
 */
data class WeightEntry (
    // weight name
    val weightName: String,

    // weight permission
    val weightPerm: String,

    // weight value
    val weight: Int
)
