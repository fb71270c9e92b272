/*
 * Map entry with phone and Wear OS availability; only the Wear OS flag can change.
 */
package net.ixteto.walktracker.domain

data class MapSyncWearos(
    val uri: String,
    val displayName: String,
    val availableAtMobile: Boolean,
    var availableAtWearOs: Boolean
)
