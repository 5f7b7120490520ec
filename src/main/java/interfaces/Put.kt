/*
 * Declares one callback, response, which takes no arguments and has no default.
 */
package interfaces

interface Put {

    fun response()

}
