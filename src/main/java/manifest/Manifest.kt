/*
 * Walks the document with a pull parser to its end, taking versions from the root element and type
 * and URL from each StreamIndex, and returns a StreamingManifest carrying the base URI given at
 * construction.
 */
package manifest

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class StreamIndex(val type: String?, val url: String?)

class StreamingManifest(val baseUri: String, val majorVersion: Int, val minorVersion: Int, val streams: List<StreamIndex>)

/** Reads a SmoothStreamingMedia document. */
class StreamingManifestParser(private val baseUri: String) {
    fun parseElement(parser: XmlPullParser): Any {
        var major = 0
        var minor = 0
        val streams = ArrayList<StreamIndex>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Only start tags count, so text and end tags pass by and StreamIndex entries keep
            // document order.
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "SmoothStreamingMedia" -> {
                    major = version(parser, "MajorVersion")
                    minor = version(parser, "MinorVersion")
                }
                "StreamIndex" -> streams.add(
                    StreamIndex(parser.getAttributeValue(null, "Type"), parser.getAttributeValue(null, "Url"))
                )
            }
        }
        return StreamingManifest(baseUri, major, minor, streams)
    }

    private fun version(parser: XmlPullParser, name: String): Int =
        parser.getAttributeValue(null, name)?.toIntOrNull() ?: throw XmlPullParserException("Invalid $name", parser, null)
}
