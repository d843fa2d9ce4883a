package util

object MathUtils {
    fun round(value: Float): Int = Math.round(value)
}
