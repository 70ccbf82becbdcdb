/*
 * An input stream that passes every read straight to its source.
 */
package datasource

import java.io.FilterInputStream
import java.io.InputStream

class SourceInputStream(source: InputStream) : FilterInputStream(source)
