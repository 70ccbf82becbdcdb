/*
 * An empty request options class; the FIDO test checks it comes back unchanged.
 */
package requests

class RequestOptions
