/*
 * The one SharedToken that ResultUtils hands to each ResultCompletionListener.
 */
package app.auth;

final class DefaultSharedToken implements SharedToken { }
