/*
 * Binary searches over the first size elements of sorted int or long arrays, plus shared
 * zero-length arrays. The two searches differ only in element type and parameter order.
 */
package app.util

object SearchUtils {
    // Returns the index of key, or the bitwise complement of its insertion point when absent.
    fun binarySearchInt(size: Int, key: Int, array: IntArray): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            // ushr gives the correct midpoint even when lo + hi overflows Int.
            val mid = (lo + hi) ushr 1
            when {
                array[mid] < key -> lo = mid + 1
                array[mid] > key -> hi = mid - 1
                else -> return mid
            }
        }
        // Searching 5 in [1,3,7] ends with lo = 2 and returns -3; inv() recovers 2.
        return lo.inv()
    }

    fun binarySearchLong(array: LongArray, size: Int, key: Long): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            when {
                array[mid] < key -> lo = mid + 1
                array[mid] > key -> hi = mid - 1
                else -> return mid
            }
        }
        return lo.inv()
    }

    val EMPTY_INTS = IntArray(0)
    val EMPTY_OBJECTS = arrayOfNulls<Any>(0)
}
