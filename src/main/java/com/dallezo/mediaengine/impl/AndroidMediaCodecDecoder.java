/*
 * Wraps an Android MediaCodec H.264 decoder for callers that exchange raw byte arrays and
 * out-parameter arrays. get_capabilities and get_supported_input_color_formats query the first
 * H.264 decoder in the codec list. open picks, configures and starts a decoder; decode feeds one
 * compressed buffer and copies out at most one decoded frame; close stops and releases it.
 * mDecoder and mOutputBufferInfo are the state shared across calls, so open must succeed before
 * decode yields frames.
 */
package com.dallezo.mediaengine.impl;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.util.Range;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class AndroidMediaCodecDecoder
{
    private static final String TAG = AndroidMediaCodecDecoder.class.getCanonicalName();
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video Coding

    /**
     * Set by open; null before open, after a failed open and after a successful close. decode and
     * close run inside try blocks, so a null here is only logged.
     */
    private MediaCodec mDecoder = null;
    /**
     * Reused by every decode call for dequeueOutputBuffer; created in open after start and cleared
     * in close.
     */
    private MediaCodec.BufferInfo mOutputBufferInfo;

    /**
     * Writes [width, height] of the first non-encoder codec listing video/avc into max_resolution
     * and min_resolution, which need at least two elements each. Returns false with the arrays
     * untouched when no such decoder exists; any exception is logged and also yields false.
     */
    public static boolean get_capabilities(int[] max_resolution, int[] min_resolution) {
        boolean res = false;

        try {
            MediaCodecInfo[] mediaCodecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS)
                    .getCodecInfos();

            // Codec list order alone decides which decoder answers; no ranking is applied here,
            // unlike in open.
            for (int i = 0; i < mediaCodecInfos.length; ++i) {
                MediaCodecInfo codecInfo = mediaCodecInfos[i];
                if (codecInfo.isEncoder()) continue;

                boolean supported = false;

                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MIME_TYPE)) {
                        supported = true;
                        break;
                    }
                }

                if (!supported) continue;

                // Widths and heights are separate ranges, so the pairs written are their
                // independent bounds, not a size checked with isSizeSupported.
                Range<Integer> supportedWidths = codecInfo.getCapabilitiesForType(MIME_TYPE)
                        .getVideoCapabilities().getSupportedWidths();
                Range<Integer> supportedHeights = codecInfo.getCapabilitiesForType(MIME_TYPE)
                        .getVideoCapabilities().getSupportedHeights();

                int max_width = supportedWidths.getUpper();
                int max_height = supportedHeights.getUpper();
                max_resolution[0] = max_width;
                max_resolution[1] = max_height;

                int min_width = supportedWidths.getLower();
                int min_height = supportedHeights.getLower();
                min_resolution[0] = min_width;
                min_resolution[1] = min_height;

                res = true;

                break;
            }

        } catch (Exception e) {
            Log.e(TAG, "get_capabilities", e);
        }

        return res;
    }

    /**
     * Copies the color format codes of the first video/avc decoder into
     * supported_input_color_formats index for index and their count into formats_count[0]. If the
     * caller's array is shorter than the list, the ArrayIndexOutOfBoundsException is caught and
     * logged, and false is returned after a partial copy.
     */
    public boolean get_supported_input_color_formats(
            int[] supported_input_color_formats,
            int[] formats_count) {
        boolean res = false;

        try {
            MediaCodecInfo[] mediaCodecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS)
                    .getCodecInfos();

            for (int i = 0; i < mediaCodecInfos.length; ++i) {
                MediaCodecInfo codecInfo = mediaCodecInfos[i];
                if (codecInfo.isEncoder()) continue;

                boolean supported = false;

                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MIME_TYPE)) {
                        supported = true;
                        break;
                    }
                }

                if (!supported) continue;

                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MIME_TYPE);

                int[] colorFormats = capabilities.colorFormats;
                for (int k = 0; k < colorFormats.length; ++k) {
                    int colorFormat = colorFormats[k];

                    Log.d(TAG, "supported color format: " + colorFormat);

                    supported_input_color_formats[k] = colorFormat;
                }

                // Written after the copy, so on failure formats_count[0] keeps the caller's value.
                formats_count[0] = colorFormats.length;

                res = true;

                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "get_supported_input_color_formats", e);
        }

        return res;
    }

    /**
     * Before open or after close it returns a fixed message string instead of null.
     */
    public String get_name() {
        if (mDecoder == null) return "Failed to get codec name";
        return mDecoder.getCodecInfo().getName();
    }

    /**
     * Creates the platform's default video/avc decoder only to learn its name, then returns the
     * name of the first other non-alias video/avc decoder in list order. Returns null if there is
     * none or anything throws. The default codec is released either inside the loop on a match or
     * in finally otherwise.
     */
    public String get_software_codec_name() {
        String codec_name = null;
        MediaCodec codec = null;

        try {
            MediaCodecInfo[] mediaCodecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS)
                    .getCodecInfos();
            codec = MediaCodec.createDecoderByType(MIME_TYPE);

            for (int i = 0; i < mediaCodecInfos.length; ++i) {
                MediaCodecInfo codecInfo = mediaCodecInfos[i];
                if (codecInfo.isEncoder()) continue;
                // isAlias exists only from API 29 (Q), so on older releases aliases stay in the
                // search.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    if (codecInfo.isAlias()) continue;
                }

                boolean supported = false;

                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MIME_TYPE)) {
                        supported = true;
                        break;
                    }
                }

                if (!supported) continue;

                // Skips the default decoder by comparing names.
                if (codecInfo.getName().equals(codec.getName())) continue;

                codec_name = codecInfo.getName();
                codec.release();
                codec = null;
                break;
            }

        } catch (Exception e) {
            Log.e(TAG, "get_software_codec_name", e);
        } finally {
            if (codec != null) {
                try {
                    codec.release();
                } catch (Exception ignored) {}
            }
        }

        return codec_name;
    }

    /**
     * Replaces any current decoder, then builds a candidate list: the default video/avc decoder
     * first, followed by the other non-alias decoders that accept width x height, ranked so
     * hardware comes before software. Candidates are created, given an input color format and
     * configured in turn; the first that configures is started and kept in mDecoder. Returns false
     * when none configures or on any exception, releasing the codecs it created.
     */
    public boolean open(int width, int height) {
        Log.d(TAG, "open");
        MediaCodec codec = null;

        try {
            // Releasing the previous decoder first lets open be called again, for example to
            // reopen at a new size.
            if (mDecoder != null) {
                try {
                    mDecoder.release();
                } catch (Exception ignored) {}
                mDecoder = null;
            }

            final int FULL_HD_WIDTH = 1920;
            final int FULL_HD_HEIGHT = 1080;
            // Applies only on API 24 (N) and below and only when both dimensions reach Full HD.
            // For example, 1920x1080 becomes 1280x720, while 1920x720 is kept because its height
            // is under 1080. The cut happens before the size check and configure, so both see the
            // reduced size.
            if ((Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N) && (width >= FULL_HD_WIDTH) && (height >= FULL_HD_HEIGHT)) {
                // limit to 1280x720 on older Android versions
                width = 1280;
                height = 720;
            }

            MediaCodecInfo[] mediaCodecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
            List<MediaCodecInfo> mediaCodecInfosList = new LinkedList<>();

            // Created here to learn the default decoder's name; it is later reused as the first
            // candidate rather than created a second time.
            codec = MediaCodec.createDecoderByType(MIME_TYPE);

            for (MediaCodecInfo codecInfo : mediaCodecInfos) {
                if (codecInfo.isEncoder()) continue;
                // Same API 29 alias filter as in get_software_codec_name, written as a number
                // here.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (codecInfo.isAlias()) continue;
                }

                boolean supported = false;

                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MIME_TYPE)) {
                        supported = true;
                        break;
                    }
                }

                if (!supported) continue;

                // Skip "default" codec
                if (codecInfo.getName().equals(codec.getName())) continue;

                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MIME_TYPE);
                MediaCodecInfo.VideoCapabilities video_capabilities = capabilities.getVideoCapabilities();

                // Check the requested size is supported
                if (!video_capabilities.isSizeSupported(width, height)) continue;

                // Only decoders passing the size check join the list; the default decoder is added
                // separately below without that check.
                mediaCodecInfosList.add(codecInfo);
            }

            // Collections.sort is stable, so candidates that compare equal keep their codec-list
            // order.
            Collections.sort(mediaCodecInfosList, new Comparator<MediaCodecInfo>() {
                @Override
                public int compare(MediaCodecInfo lhs, MediaCodecInfo rhs) {
                    // From API 29 the negated isHardwareAccelerated flags are compared, so
                    // hardware (false) sorts first: a hardware lhs against a software rhs gives
                    // compare(false, true) = -1. Before that, a name containing "omx.google" or
                    // "sw" in lowercase counts as software and sorts last.
                    return (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) ?
                            Boolean.compare(!lhs.isHardwareAccelerated(), !rhs.isHardwareAccelerated()) :
                            Boolean.compare(lhs.getName().toLowerCase().contains("omx.google") ||
                                            lhs.getName().toLowerCase().contains("sw"),
                                    rhs.getName().toLowerCase().contains("omx.google") ||
                                            rhs.getName().toLowerCase().contains("sw"));
                }
            });

            // Inserted at index 0 after sorting, so the default decoder is always tried first
            // whatever the ranking.
            mediaCodecInfosList.add(0, codec.getCodecInfo());

            Log.d(TAG, "Suitable codecs list found:");
            for (MediaCodecInfo codecInfo : mediaCodecInfosList) Log.d(TAG, codecInfo.getName());

            // Every failing candidate is released, mDecoder is cleared and the loop continues; the
            // break after configure keeps the first success.
            for (MediaCodecInfo codecInfo : mediaCodecInfosList) {
                Log.d(TAG, "Trying instantiate decoder: " + codecInfo.getName());

                // Instantiate decoder
                if ((codec != null) && (codecInfo.getName().equals(codec.getName()))) {
                    mDecoder = codec;
                    codec = null;
                } else {
                    mDecoder = MediaCodec.createByCodecName(codecInfo.getName());
                }

                // A fresh format per candidate, since the color format key depends on that
                // candidate's capabilities.
                MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

                boolean i420 = false;
                boolean nv12 = false;
                // All listed formats are scanned before choosing, so I420 is picked even when NV12
                // appears first.
                int[] colorFormats = codecInfo.getCapabilitiesForType(MIME_TYPE).colorFormats;
                for (int colorFormat : colorFormats) {
                    Log.d(TAG, "supported color format: " + colorFormat);
                    if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == colorFormat) i420 = true;
                    else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == colorFormat) nv12 = true;
                }
                if (i420) {
                    // prefer i420
                    Log.d(TAG, "using I420 input");
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                } else {
                    if (nv12) {
                        Log.d(TAG, "using NV12 input");
                        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                    } else {
                        // This candidate is dropped; clearing mDecoder lets the null check after
                        // the loop detect that no candidate worked.
                        Log.e(TAG, "open: nor i420 nor nv12 supported");
                        try {
                            mDecoder.release();
                        } catch (Exception e) {}
                        mDecoder = null;
                        continue;
                    }
                }

                try {
                    // With no output Surface, decoded frames come back in ByteBuffers, which
                    // decode copies into a byte array.
                    mDecoder.configure(format, null, null, 0);
                } catch (Exception e) {
                    Log.e(TAG, "Codec configure fail", e);
                    try {
                        mDecoder.release();
                    } catch (Exception ignored) {}
                    mDecoder = null;
                    continue;
                }

                break;
            }

            // Null only when every candidate was skipped or failed to configure.
            if (mDecoder == null) return false;
            // If start throws, the outer catch releases mDecoder and returns false.
            mDecoder.start();

            // Created only after a successful start, so it exists whenever open returned true.
            mOutputBufferInfo = new MediaCodec.BufferInfo();

            Log.d(TAG, "open done");

            return true;
        } catch (Exception e) {
            Log.e(TAG, "open", e);
            // codec is non-null here only if the default decoder was never moved into mDecoder.
            if (codec != null) {
                try {
                    codec.release();
                } catch (Exception ignored) {}
            }
            if (mDecoder != null) {
                try {
                    mDecoder.release();
                } catch (Exception ignored) {}
                mDecoder = null;
            }
            return false;
        }
    }

    /**
     * Queues one compressed buffer, then waits briefly for one decoded frame and copies it into
     * out_bytes. intlv_params needs at least 7 slots: 0 color format, 1 visible width, 2 visible
     * height, 3 stride, 4 slice height, 5 the needed size when out_bytes is too small, 6 set to 1
     * on an output format change. timestamp_us[0] receives the frame's presentation time. Returns
     * true only when a frame was copied, and a false return can still follow successful queueing
     * of the input.
     */
    public boolean decode(
            byte[] in_bytes,
            int in_bytes_length,
            long timestamp,
            byte[] out_bytes,
            int[] intlv_params,
            long[] timestamp_us,
            boolean is_keyframe) {
        try {
            // flush discards all queued input and pending output, so decoding restarts from this
            // keyframe.
            if (is_keyframe) {
                mDecoder.flush();
            }

            // Feed input buffer
            final int K_TIME_OUT_US = 300 * 1000; // 300ms
            // If no input buffer frees up within the timeout, this input is dropped with only a
            // log line, and the method still tries to drain output.
            int inputBufIndex = mDecoder.dequeueInputBuffer(K_TIME_OUT_US);
            if (inputBufIndex >= 0) {
                ByteBuffer buffer = mDecoder.getInputBuffer(inputBufIndex);
                // clear resets position and limit so put writes from offset 0. An in_bytes_length
                // above the buffer capacity throws BufferOverflowException, which is caught below
                // as a failed decode.
                buffer.clear();
                buffer.put(in_bytes, 0, in_bytes_length);

                // timestamp goes in as the presentation time in microseconds; MediaCodec returns
                // it with the matching output frame, where it lands in timestamp_us[0].
                mDecoder.queueInputBuffer(
                        inputBufIndex,
                        0, // offset
                        in_bytes_length,
                        timestamp,
                        0); // flags; 0 means neither end of stream nor codec data
            } else {
                // either all in-use, or unexpected responses
                Log.e(TAG, "decode: no input buffer available " + inputBufIndex);
            }

            // Process output
            final int K_TRY_AGAIN_LATER_US = 30 * 1000; // 30ms

            // Waits at most 30 ms, so each call returns at most one frame.
            int res = mDecoder.dequeueOutputBuffer(mOutputBufferInfo, K_TRY_AGAIN_LATER_US);

            // INFO_OUTPUT_BUFFERS_CHANGED is treated like try-again, since buffers are fetched by
            // index with getOutputBuffer.
            if ((MediaCodec.INFO_TRY_AGAIN_LATER == res) || (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == res)) {
                // either all in-use, decode after return some input buffer
                return false;
            } else if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == res) {
                // This slot is only ever set here and never reset to 0, so the caller clears it to
                // notice the next change.
                intlv_params[6] = 1; // turn on format changed
                MediaFormat format = mDecoder.getOutputFormat();
                Log.d(TAG, "decode: output format changed to " + format);
                return false;
            } else if (res >= 0) { // others are negative
                ByteBuffer buffer = mDecoder.getOutputBuffer(res);

                buffer.rewind(); // rewind to beginning of buffer

                int buf_len = buffer.remaining(); // number of bytes available between current position and the limit
                // The frame is dropped and its buffer returned to the codec; slot 5 reports its
                // size so the caller can grow the array. For example, a 1280x720 I420 frame needs
                // 1280*720*3/2 = 1,382,400 bytes, more if stride or slice height add padding.
                if (out_bytes.length < buf_len) {
                    intlv_params[5] = buf_len; // tell decoded frame size just for info
                    mDecoder.releaseOutputBuffer(res, false);
                    return false;
                }

                // Copy the frame out before the buffer is handed back to the codec
                buffer.get(out_bytes, 0, buf_len);

                mDecoder.releaseOutputBuffer(res, false);

                // Layout values come from the codec's current output format rather than from the
                // buffer itself.
                MediaFormat format = mDecoder.getOutputFormat();

                int color_format =
                        format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                int w = format.getInteger(MediaFormat.KEY_WIDTH);
                // Crop bounds are inclusive, hence the +1: crop-left 0 and crop-right 1279 give
                // width 1280.
                if (format.containsKey("crop-left") && format.containsKey("crop-right")) {
                    w = format.getInteger("crop-right") + 1 - format.getInteger("crop-left");
                }

                int h = format.getInteger(MediaFormat.KEY_HEIGHT);
                // For example, crop-top 0 and crop-bottom 1079 give h = 1080 even when KEY_HEIGHT
                // reports a padded 1088.
                if (format.containsKey("crop-top") && format.containsKey("crop-bottom")) {
                    h = format.getInteger("crop-bottom") + 1 - format.getInteger("crop-top");
                }
                // A format without stride or slice height has rows of its full width and planes of
                // its full height.
                int stride = format.containsKey(MediaFormat.KEY_STRIDE)
                        ? format.getInteger(MediaFormat.KEY_STRIDE) : format.getInteger(MediaFormat.KEY_WIDTH);
                int slice_height = format.containsKey(MediaFormat.KEY_SLICE_HEIGHT)
                        ? format.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : format.getInteger(MediaFormat.KEY_HEIGHT);

                intlv_params[0] = color_format;
                intlv_params[1] = w;
                intlv_params[2] = h;
                intlv_params[3] = stride;
                intlv_params[4] = slice_height;

                // The BufferInfo was filled by this call's dequeueOutputBuffer, so the time
                // belongs to the copied frame.
                timestamp_us[0] = mOutputBufferInfo.presentationTimeUs;
            } else {
                Log.e(TAG, "decode: no output buffer available " + res);
                return false;
            }

            return true;
        } catch (Exception e) {
            // Any exception, including one from a decoder that was never opened, is logged and
            // reported as false.
            Log.e(TAG, "decode: failed to decode", e);
            return false;
        }
    }

    public boolean flush(
            byte[] out_bytes,
            int[] intlv_params,
            long[] timestamp_us) {
        // Always returns false without touching its arrays, so a caller draining remaining frames
        // gets none from here.
        return false;
    }

    /**
     * If stop throws, release is still attempted.
     */
    public void close() {
        // With a null mDecoder, both try blocks catch a NullPointerException and log it, so
        // closing twice or before open returns normally.
        Log.d(TAG, "close");
        try {
            mDecoder.stop();
        } catch (Exception e) {
            Log.e(TAG, "close", e);
        }
        try {
            mDecoder.release();
            // Both fields are cleared only when release returns normally; afterwards get_name
            // returns its fixed message and open can start over.
            mDecoder = null;
            mOutputBufferInfo = null;
        } catch (Exception e) {
            Log.e(TAG, "close", e);
        }
    }
}
