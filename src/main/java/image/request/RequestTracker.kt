package image.request

/**
 * Tracks the requests made for one target.
 */
interface RequestTracker
