package org.rensalix.shadowchat.manager

/**
 * Result of a prefix action.
 */
enum class PrefixActionResult {
    /**
     * Every value other than SUCCESS names a reason the action did not succeed.
     */
    SUCCESS,
    SYSTEM_DISABLED,
    NOT_FOUND,
    DISABLED,
    NO_ACCESS,
    NOT_SELECTABLE,
    ALREADY_ACTIVE,
    NOT_ACTIVE,
    LIMIT_REACHED
}
