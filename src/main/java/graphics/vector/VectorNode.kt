package graphics.vector

/**
 * A node of a vector image tree.
 */
sealed class VectorNode
