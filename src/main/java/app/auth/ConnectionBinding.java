/*
 * The binding of one ConnectionKey, as ServiceConnectionState keeps it.
 */
package app.auth;

interface ConnectionBinding { }
