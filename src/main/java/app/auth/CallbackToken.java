/*
 * Marker handed to SupervisorCallback when a supervisor creates it.
 */
package app.auth;

interface CallbackToken { }
