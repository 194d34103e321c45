/*
 * Declares a sink taking any nullable value, by suspending emit or plain accept.
 */
package app.stream

interface Emitter {
    suspend fun emit(value: Any?)

    fun accept(value: Any?)
}
