/*
 * Declares a type offering a plain close and a suspending flush.
 */
package app.stream

interface Drainable {

    fun close()

    suspend fun flush()
}
