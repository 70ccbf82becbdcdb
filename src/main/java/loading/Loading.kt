/*
 * Parses a stream read from a URI, possibly throwing IOException.
 */
package loading

import android.net.Uri
import datasource.SourceInputStream
import java.io.IOException

interface ManifestParser {
    @Throws(IOException::class)
    fun parse(uri: Uri, input: SourceInputStream): Any?
}
