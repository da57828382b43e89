// Stand-in for net.sergeych.tools.Binder: a string-keyed map of plain values.
package net.sergeych.tools

class Binder : HashMap<String, Any?>() {

    fun getIntOrThrow(key: String) = (get(key) as? Number)?.toInt() ?: throw IllegalArgumentException("no int $key")

    fun getStringOrThrow(key: String) = get(key) as? String ?: throw IllegalArgumentException("no string $key")

    @Suppress("UNCHECKED_CAST")
    fun <T> getList(key: String, default: List<T>?): List<T> =
        get(key) as? List<T> ?: default ?: throw IllegalArgumentException("no list $key")

    fun getBinary(key: String) = get(key) as ByteArray

    companion object {
        fun of(vararg keysAndValues: Any?) = Binder().apply {
            for (i in keysAndValues.indices step 2) put(keysAndValues[i] as String, keysAndValues[i + 1])
        }
    }
}
