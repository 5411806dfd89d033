/*
 * Groups static helpers that each make a single call into the Android platform. They build a
 * MediaCodec encryption pattern, media-metrics event builders and dex class loaders, or set a
 * window's display-cutout mode. The object holds no state, so the methods can be called in any
 * order, and each build call returns a new instance. Three methods have empty bodies and do
 * nothing when called.
 */
package androidx.work.impl.utils

import android.media.MediaCodec
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.view.WindowManager

import dalvik.system.DelegateLastClassLoader
import dalvik.system.InMemoryDexClassLoader

import java.nio.ByteBuffer

object `NetworkApi23$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun createCryptoInfoPattern(encryptBlocks: Int, skipBlocks: Int): MediaCodec.CryptoInfo.Pattern {
        // The pattern alternates encryptBlocks encrypted blocks with skipBlocks clear blocks; for
        // example (1, 9) encrypts one block in every ten.
        return MediaCodec.CryptoInfo.Pattern(encryptBlocks, skipBlocks)
    }

    @JvmStatic
    fun createNetworkEventBuilder(): NetworkEvent.Builder {
        return NetworkEvent.Builder()
    }

    @JvmStatic
    fun createPlaybackMetricsBuilder(): PlaybackMetrics.Builder {
        return PlaybackMetrics.Builder()
    }

    @JvmStatic
    fun createPlaybackStateEventBuilder(): PlaybackStateEvent.Builder {
        return PlaybackStateEvent.Builder()
    }

    @JvmStatic
    fun createDelegateLastClassLoader(dexPath: String?, parent: ClassLoader?): DelegateLastClassLoader {
        // This loader searches dexPath before it asks the parent, which reverses the usual
        // parent-first lookup.
        return DelegateLastClassLoader(dexPath, parent)
    }

    @JvmStatic
    fun createInMemoryDexClassLoader(buffer: ByteBuffer?, parent: ClassLoader?): InMemoryDexClassLoader {
        // The dex code is read from the buffer in memory, so no file on disk is needed.
        return InMemoryDexClassLoader(buffer, parent)
    }

    // Intentionally empty.
    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun setLayoutInDisplayCutoutMode(params: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
        // The field is written on the passed params object itself and nothing is returned, so the
        // caller must apply params to a window for the change to matter.
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }

    // Intentionally empty.
    @JvmStatic
    fun idle() {
    }

    // Intentionally empty.
    @JvmStatic
    fun pass() {
    }
}
