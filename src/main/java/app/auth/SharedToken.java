/*
 * Marker interface with no members; ResultUtils keeps a single DefaultSharedToken of this type.
 */
package app.auth;

public interface SharedToken { }
