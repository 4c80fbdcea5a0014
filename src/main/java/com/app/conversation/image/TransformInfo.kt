package com.app.conversation.image

/**
 * 图片形状：type 为 CIRCLE(17)、ROUND(18，四角圆角) 或 PARTIAL_ROUND(19，只圆指定的角)，
 * radius 以 dp 计。由 ImageTransformUtil.loadImage 解释。
 */
class TransformInfo(
    val type: Int,
    val radius: Int = 0,
    val isTopLeft: Boolean = true,
    val isTopRight: Boolean = true,
    val isBottomLeft: Boolean = true,
    val isBottomRight: Boolean = true
) {
    companion object {
        const val CIRCLE = 17
        const val ROUND = 18
        const val PARTIAL_ROUND = 19
    }

    class Builder {
        fun createCircleShape(): TransformInfo = TransformInfo(CIRCLE)

        fun createRoundShape(radiusDp: Int): TransformInfo = TransformInfo(ROUND, radiusDp)
    }
}
