/*
 * Holds the object that handles mouse cursor channel calls.
 */
package cursor

class CursorChannel(val handler: Any?)
