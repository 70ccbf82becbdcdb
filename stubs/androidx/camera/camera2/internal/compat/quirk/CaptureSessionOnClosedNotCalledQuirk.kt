// Stand-in for AndroidX CameraX's camera quirk of that name (not served by Maven Central).
package androidx.camera.camera2.internal.compat.quirk

class CaptureSessionOnClosedNotCalledQuirk
