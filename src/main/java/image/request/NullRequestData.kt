/*
 * Singleton whose only behavior is a fixed qualified-name toString.
 */
package image.request

object NullRequestData {
    override fun toString(): String {
        return "coil.request.NullRequestData"
    }
}
