/*
 * Lists the startup stages: update checks, session check, ready for login, logged in.
 */
package com.torlaza.brandish

enum class StartupGate {
    CheckingUpdate,
    UpdateAvailable,
    UpdateRequired,
    CheckingSession,
    ReadyForLogin,
    LoggedIn
}
