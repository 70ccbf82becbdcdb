/*
 * Picks the allocator once an image's header is read, before pixels are decoded, so the bitmap is
 * not hardware-backed.
 */
package images

import android.graphics.ImageDecoder

class DecodeOptions

/** Decodes into software memory. */
class HeaderListener(handler: Any?) : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
    }
}
