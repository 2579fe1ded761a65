/*
 * Holds one vector path: its drawing commands plus fill, stroke, line style and trim settings, all
 * fixed at construction. Only code in the same module can create one, because the constructor is
 * internal. equals and hashCode both cover all fourteen properties. Two paths with the same values
 * therefore compare equal and hash alike, so they can serve as map keys or set members.
 */
package graphics.vector

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.PathNode

/**
 * Immutable vector path: the path data together with its fill, stroke and trim settings.
 */
class VectorPath internal constructor(
    val name: String,
    val pathData: List<PathNode>,
    val pathFillType: PathFillType,
    val fill: Brush?,
    val fillAlpha: Float,
    val stroke: Brush?,
    val strokeAlpha: Float,
    val strokeLineWidth: Float,
    val strokeLineCap: StrokeCap,
    val strokeLineJoin: StrokeJoin,
    val strokeLineMiter: Float,
    val trimPathStart: Float,
    val trimPathEnd: Float,
    val trimPathOffset: Float
) : VectorNode() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // VectorPath is final, so the class check rejects every other VectorNode type outright.
        if (other == null || this::class != other::class) return false

        // The smart cast is safe because the class check above has already passed.
        other as VectorPath

        if (name != other.name) return false
        if (fill != other.fill) return false
        if (fillAlpha != other.fillAlpha) return false
        if (stroke != other.stroke) return false
        if (strokeAlpha != other.strokeAlpha) return false
        if (strokeLineWidth != other.strokeLineWidth) return false
        if (strokeLineCap != other.strokeLineCap) return false
        if (strokeLineJoin != other.strokeLineJoin) return false
        if (strokeLineMiter != other.strokeLineMiter) return false
        if (trimPathStart != other.trimPathStart) return false
        if (trimPathEnd != other.trimPathEnd) return false
        if (trimPathOffset != other.trimPathOffset) return false
        if (pathFillType != other.pathFillType) return false
        // List equality compares PathNode elements pairwise in order, so the same commands in a
        // different order are not equal.
        return pathData == other.pathData
    }

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 before adding the next property's hash, so
        // the order of properties affects the result.
        var result = name.hashCode()
        result = 31 * result + pathData.hashCode()
        // A null brush contributes 0, matching equals, which treats two null fills as equal.
        result = 31 * result + (fill?.hashCode() ?: 0)
        result = 31 * result + fillAlpha.hashCode()
        result = 31 * result + (stroke?.hashCode() ?: 0)
        result = 31 * result + strokeAlpha.hashCode()
        result = 31 * result + strokeLineWidth.hashCode()
        result = 31 * result + strokeLineCap.hashCode()
        result = 31 * result + strokeLineJoin.hashCode()
        result = 31 * result + strokeLineMiter.hashCode()
        result = 31 * result + trimPathStart.hashCode()
        result = 31 * result + trimPathEnd.hashCode()
        result = 31 * result + trimPathOffset.hashCode()
        result = 31 * result + pathFillType.hashCode()
        return result
    }
}
