/*
 * Wraps an Android MediaCodec H.264 ("video/avc") encoder behind an interface whose results come
 * back through small caller-supplied arrays. The static and instance queries scan the regular
 * codec list for AVC encoders and report size limits, input color formats and codec names. open()
 * picks, configures and starts an encoder, trying hardware candidates first. It must succeed
 * before reconfigure(), encode() or get_error() have a codec to act on. encode() pushes one raw
 * frame and pulls at most one output buffer per call; it keeps SPS/PPS from the config buffer and
 * prepends them to each key frame, and close() stops and releases the codec.
 */
package com.dallezo.mediaengine.impl;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Range;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class AndroidMediaCodecEncoder
{
    private static final String TAG = AndroidMediaCodecEncoder.class.getCanonicalName();

    private static final String MIME_TYPE = "video/avc";
    /**
     * Mode values passed to open(); only a comparison with LIVE_VIDEO changes which codecs open()
     * tries.
     */
    private static final int LIVE_VIDEO = 0;
    private static final int DATA_SHARING = 1;

    /**
     * Set by open() to the configured, started codec and cleared by close(); reconfigure(),
     * encode(), get_name(), get_error() and close() all act on it.
     */
    private MediaCodec mEncoder = null;
    /**
     * Reused for every dequeueOutputBuffer call in encode(); created in open() after start() and
     * set to null by close().
     */
    private MediaCodec.BufferInfo mOutputBufferInfo;
    /**
     * Copies of the output format's csd-0 (SPS) and csd-1 (PPS), taken when a codec-config buffer
     * arrives; both stay null until then, so key frames before that are returned without them.
     */
    private ByteBuffer mSPS;
    private ByteBuffer mPPS;
    /**
     * Last error text; open() resets it to empty and get_error() hands it out and clears it.
     */
    private String error;
    /**
     * True when open() skips the default encoder for 640x360 or 360x640 live video.
     */
    private boolean useSoftwareEncoder;

    /**
     * Fills resolution_max and resolution_min (width in slot 0, height in slot 1) from the first
     * AVC encoder in the regular codec list, aliases included; returns false when no encoder
     * matches or an exception is caught.
     */
    public static boolean get_capabilities(int[] resolution_max,
                                           int[] resolution_min)
    {
        boolean codecFound = false;
        try {

            MediaCodecList codec_list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] codecs = codec_list.getCodecInfos();

            for (int i = 0; i < codecs.length; i++) {
                if (!codecs[i].isEncoder()) {
                    continue;
                }
                boolean supportsType = false;
                String[] types = codecs[i].getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(MIME_TYPE)) {
                        supportsType = true;
                        break;
                    }
                }
                if (!supportsType) {
                    continue;
                }

                // Width and height ranges are read separately; for example a width range 96–1920
                // and height range 96–1088 report max {1920, 1088} and min {96, 96}.
                Range<Integer> widthRange = codecs[i].getCapabilitiesForType(MIME_TYPE).getVideoCapabilities().getSupportedWidths();
                Range<Integer> heightRange = codecs[i].getCapabilitiesForType(MIME_TYPE).getVideoCapabilities().getSupportedHeights();

                int max_width = widthRange.getUpper();
                int max_height = heightRange.getUpper();
                resolution_max[0] = max_width;
                resolution_max[1] = max_height;

                int min_width = widthRange.getLower();
                int min_height = heightRange.getLower();
                resolution_min[0] = min_width;
                resolution_min[1] = min_height;
                codecFound = true;
                break;
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "get_capabilities", ex);
        }

        return codecFound;
    }

    /**
     * Copies the color-format constants of the first AVC encoder into color_formats and their
     * count into num_color_formats[0]. color_formats needs a slot for every listed format; an
     * index past its end throws inside the try, so the method returns false and num_color_formats
     * is left unset.
     */
    public boolean get_supported_input_color_formats(int[] color_formats, int[] num_color_formats)
    {
        boolean codecFound = false;
        try
        {
            MediaCodecList codec_list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] codecs = codec_list.getCodecInfos();
            for (int i = 0; i < codecs.length; i++) {
                if (!codecs[i].isEncoder())
                {
                    continue;
                }
                boolean supportsType = false;
                String[] types = codecs[i].getSupportedTypes();
                for (int j = 0; j < types.length; j++)
                {
                    if (types[j].equalsIgnoreCase(MIME_TYPE))
                    {
                        supportsType = true;
                        break;
                    }
                }
                if (!supportsType)
                {
                    continue;
                }

                int[] cf = codecs[i].getCapabilitiesForType(MIME_TYPE).colorFormats;
                for (int j = 0; j < cf.length; j++) {
                    int format_color = cf[j];
                    Log.d(TAG, "supported color format: " + format_color);
                    color_formats[j] = format_color;
                }

                codecFound = true;
                num_color_formats[0] = cf.length;
                break;
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, "get_supported_input_color_formats", ex);
        }

        return codecFound;
    }

    /**
     * Returns the opened codec's name, or a fixed message instead of null when no encoder is held.
     */
    public String get_name() {

        MediaCodec encoder = this.mEncoder;
        if (encoder == null) {
            return "Failed to get codec name";
        }
        return encoder.getCodecInfo().getName();

    }

    /**
     * Creates the platform's default AVC encoder only to learn its name, then returns the first
     * non-alias AVC encoder with a different name. It returns null when there is none or an
     * exception is caught, and the default instance is released in the finally block.
     */
    public String get_software_codec_name(){

        String name = null;
        MediaCodec defaultEncoder = null;
        try {
            MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] allCodecs = codecList.getCodecInfos();

            defaultEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            for (MediaCodecInfo ci : allCodecs) {
                // filter out aliases on SDK >= 29
                if (!ci.isEncoder()) {
                    continue;
                }
                if (Build.VERSION.SDK_INT >= 29 && ci.isAlias()) {
                    continue;
                }

                boolean supportsType = false;
                for (String type : ci.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MIME_TYPE)) {
                        supportsType = true;
                        break;
                    }
                }
                if (!supportsType) {
                    continue;
                }
                if (!ci.getName().equals(defaultEncoder.getName())) {
                    name = ci.getName();
                    defaultEncoder.release();
                    break;
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, "get_software_codec_name", ex);
        } finally {
            if (defaultEncoder != null) {
                defaultEncoder.release();
            }
        }
        return name;

    }

    /**
     * Returns true only once start() succeeds. fps_num/fps_den is truncated to a whole frame rate,
     * for example 30000/1001 gives 29; fps_den must be non-zero, since the division runs before
     * the try and would throw to the caller. rate is in bits per second, and profile_level 0
     * leaves the AVC level to the codec.
     */
    public boolean open(int color_format,
                        int width,
                        int height,
                        int fps_num,
                        int fps_den,
                        int rate,
                        int mode,
                        int profile_level)
    {
        Log.d(TAG, "open: "
                +width+"x"+height
                +" " + fps_num+":"+fps_den
                +" " + rate+ " bps"
                +" profile_level " + profile_level);

        useSoftwareEncoder = false;
        // Live video at exactly 640x360 or 360x640 leaves out the default encoder and tries only
        // the others; any other mode or size puts the default encoder first.
        if( mode == LIVE_VIDEO && ((width == 640 && height == 360) || (width == 360 && height == 640))) {
            useSoftwareEncoder = true;
        }
        int frame_rate = fps_num/fps_den;
        boolean ok = false;
        try {

            MediaCodecList codec_list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] codecs = codec_list.getCodecInfos();

            List<MediaCodecInfo> codecs_list = new LinkedList<>();
            // Created to learn which codec the platform picks for AVC; the instance is either
            // released below or handed over to mEncoder.
            MediaCodec default_encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            for(MediaCodecInfo ci : codecs){
                if(!ci.isEncoder()) continue;
                // filter out aliases on SDK >= 29
                if(Build.VERSION.SDK_INT >= 29 && ci.isAlias()) continue;

                boolean supportsType = false;
                for (String type : ci.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MIME_TYPE)) {
                        supportsType = true;
                        break;
                    }
                }
                if (!supportsType) {
                    continue;
                }
                // The default encoder is kept out of this list so it appears at most once, when it
                // is prepended below.
                if(!ci.getName().equals(default_encoder.getName()))
                    codecs_list.add(ci);
            }
            // hardware codecs first, software ones last
            Collections.sort(codecs_list, new Comparator<MediaCodecInfo>() {
                @Override
                public int compare(MediaCodecInfo a, MediaCodecInfo b) {
                    // Collections.sort is stable, so codecs of equal rank keep their list order.
                    // From API 29 rank comes from isHardwareAccelerated(); before that, a name
                    // containing "omx.google" or "sw" marks software. Since false sorts before
                    // true, hardware comes first.
                    if(Build.VERSION.SDK_INT >= 29) {
                        Boolean sw_a = !a.isHardwareAccelerated();
                        Boolean sw_b = !b.isHardwareAccelerated();
                        return Boolean.compare(sw_a, sw_b);
                    } else {
                        Boolean sw_a = a.getName().toLowerCase().contains("omx.google") || a.getName().toLowerCase().contains("sw");
                        Boolean sw_b = b.getName().toLowerCase().contains("omx.google") || b.getName().toLowerCase().contains("sw");
                        return Boolean.compare(sw_a, sw_b);
                    }
                }

            });

            if(useSoftwareEncoder){
                default_encoder.release();
                default_encoder = null;
            }
            else {
                // by default using first hardware codec or default one as fallback (if hw not found)
                codecs_list.add(0,default_encoder.getCodecInfo());
            }
            Log.d(TAG, "Suitable codecs list found:");
            for(MediaCodecInfo ci: codecs_list){
                Log.d(TAG, ci.getName());
            }

            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // set required parameters
            format.setString(MediaFormat.KEY_MIME, MIME_TYPE);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, color_format);
            format.setInteger(MediaFormat.KEY_WIDTH, width);
            format.setInteger(MediaFormat.KEY_HEIGHT, height);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frame_rate);
            // KEY_I_FRAME_INTERVAL is in seconds, so the codec inserts a key frame every 60 s;
            // encode() can force one sooner through request_idr.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 60);
            format.setInteger(MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            format.setInteger(MediaFormat.KEY_BIT_RATE, rate);

            format.setInteger(MediaFormat.KEY_LATENCY, 0);
            format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            if(profile_level != 0)
                format.setInteger(MediaFormat.KEY_LEVEL, profile_level);
            // KEY_MAX_B_FRAMES is only set from API 29; a value of 0 keeps output in presentation
            // order.
            if(Build.VERSION.SDK_INT >= 29) {
                format.setInteger(MediaFormat.KEY_MAX_B_FRAMES, 0);
            }
            // Priority 0 asks the codec for real-time operation.
            format.setInteger(MediaFormat.KEY_PRIORITY, 0);


            // Candidates are tried in order, and the first whose configure() succeeds is kept; a
            // failing one is released and mEncoder cleared before the next try. The default
            // encoder instance is reused instead of created again, and default_encoder is set to
            // null once handed over.
            for(MediaCodecInfo ci: codecs_list) {
                Log.d(TAG, "Trying instantiate encoder: "+ci.getName());
                if(default_encoder != null && ci.getName().equals(default_encoder.getName())) {
                    mEncoder = default_encoder;
                    default_encoder = null;
                }
                else{
                    this.mEncoder = MediaCodec.createByCodecName(ci.getName());
                }
                try {
                    mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    break;
                }
                catch (Exception ex2){
                    // Bad codec. Release it and continue next
                    Log.e(TAG, "Codec configure fail",ex2);
                    try {
                        mEncoder.release();
                    }
                    catch (Exception ignore){}
                    mEncoder = null;
                }
            }
            // When every candidate fails to configure, mEncoder is null here and open() reports
            // failure.
            if(mEncoder == null)
                return false;

            this.error = "";
            mEncoder.start();
            // Allocated only after start(), so encode() has it whenever open() returned true.
            mOutputBufferInfo = new MediaCodec.BufferInfo();
            Log.d(TAG, "open done");
            ok = true;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "open", ex);
        }

        return ok;
    }

    /**
     * Changes the target bit rate of the running codec. It returns false without touching the
     * codec when allow_change is false, and also returns false when setParameters throws, for
     * example before open().
     */
    public boolean reconfigure(boolean allow_change, int rate)
    {
        if(!allow_change) return false;
        Log.d(TAG, "change bitrate to "+rate + " bps");
        boolean ok = false;
        try {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, rate);
            mEncoder.setParameters(params);
            ok = true;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "reconfigure", ex);
        }
        return ok;
    }

    /**
     * Queues one raw frame of in_size bytes at pts (microseconds) and collects at most one output
     * buffer, which need not belong to the same frame. out_frame must fit SPS, PPS and the encoded
     * data. The method returns true when an output buffer was handled; for a codec-config buffer
     * out_size[0] is 0 and out_pts is left unchanged.
     */
    public boolean encode(byte[] in_frame, int in_size, long pts, boolean request_idr,
                          byte[] out_frame, int[] out_size, long[] out_pts)
    {
        boolean ok = false;
        // The sync-frame request runs before the try, so an exception from it reaches the caller
        // instead of making encode() return false.
        if(request_idr){
            Log.d(TAG, "encode: IDR request received");
            Bundle bundle = new Bundle();
            bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            mEncoder.setParameters(bundle);
        }
        try
        {
            // Dequeue timeouts are in microseconds, so each wait lasts at most 30 ms.
            final long DEF_TIMEOUT = 30000;
            int input_buffer_index = mEncoder.dequeueInputBuffer(DEF_TIMEOUT);
            // With no free input buffer the frame is dropped and the error recorded, but output is
            // still polled so frames queued earlier can drain.
            if (input_buffer_index < 0) {
                this.error = "no input buffer available index " + input_buffer_index;
                Log.e(TAG, "encode: " + this.error);
            }
            else {
                ByteBuffer input_buffer = mEncoder.getInputBuffer(input_buffer_index);
                input_buffer.clear();
                // in_frame is copied from index 0; in_size must fit the buffer's capacity, or
                // put() throws and encode() returns false.
                input_buffer.put(in_frame, 0, in_size);
                mEncoder.queueInputBuffer(input_buffer_index, 0, in_size, pts, 0);
            }

            int output_buffer_index = mEncoder.dequeueOutputBuffer(mOutputBufferInfo, DEF_TIMEOUT);
            // Negative indexes include the try-again and output-format-changed notices; each is
            // treated as no output and returns false.
            if (output_buffer_index < 0) {
                this.error = "no output buffer available index " + output_buffer_index;
                Log.e(TAG, "encode: " + this.error);
                return ok;
            }

            // The config buffer's own bytes are not copied out; SPS and PPS are read from the
            // output format's csd-0 and csd-1 instead, and the caller gets no data for this call.
            if ((mOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // save SPS/PPS
                MediaFormat bufferFormat = mEncoder.getOutputFormat();
                ByteBuffer csd0 = bufferFormat.getByteBuffer("csd-0");
                csd0.rewind();
                int csd0_size = csd0.remaining();
                mSPS = ByteBuffer.allocate(csd0_size);
                csd0.get(mSPS.array(), 0, csd0_size);

                ByteBuffer csd1 = bufferFormat.getByteBuffer("csd-1");
                csd1.rewind();
                int csd1_size = csd1.remaining();
                mPPS = ByteBuffer.allocate(csd1_size);
                csd1.get(mPPS.array(), 0, csd1_size);
                out_size[0] = 0;
            }
            else {
                boolean is_key_frame = (mOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME;
                int data_offset = 0;
                // Example: a 20-byte SPS, 8-byte PPS and 1000-byte key frame place the PPS at
                // offset 20 and the frame data at 28, giving out_size[0] 1028; a non-key frame is
                // copied from offset 0.
                if (is_key_frame && mSPS != null && mPPS != null) {
                    // copy SPS/PPS at key frames

                    mSPS.rewind();
                    int sps_size = mSPS.remaining();
                    mSPS.get(out_frame, 0, sps_size);
                    data_offset += sps_size;

                    mPPS.rewind();
                    int pps_size = mPPS.remaining();
                    mPPS.get(out_frame, data_offset, pps_size);
                    data_offset += pps_size;
                }

                // copy encoded data
                ByteBuffer output_buffer = mEncoder.getOutputBuffer(output_buffer_index);
                // rewind() moves the position to 0 but keeps the limit the codec set, so
                // remaining() counts the bytes from 0 up to that limit.
                output_buffer.rewind();
                int encoded_data_size = output_buffer.remaining();
                output_buffer.get(out_frame, data_offset, encoded_data_size);
                data_offset += encoded_data_size;

                out_size[0] = data_offset;
                out_pts[0] = mOutputBufferInfo.presentationTimeUs;
            }
            // The buffer goes back to the codec on both branches without rendering, since
            // configure() was given no surface.
            mEncoder.releaseOutputBuffer(output_buffer_index, false);
            ok = true;
        }
        catch (Exception ex)
        {
            this.error = ex.getMessage();
            Log.e(TAG, "encode: failed to encode", ex);
        }
        return ok;
    }

    /**
     * Always returns false and leaves the output arrays unchanged; no pending frames are drained.
     */
    public boolean flush(byte[] out_frame, int[] out_size, long[] out_pts){
        return false;
    }

    /**
     * Returns the last error and clears it, so a second call with no new failure returns an empty
     * string; with no encoder it returns a fixed message and keeps the stored text.
     */
    public String get_error()
    {
        MediaCodec encoderTmp = this.mEncoder;
        if(encoderTmp == null)
            return "Failed to get codec error";
        String error = this.error;
        this.error = "";
        return error;
    }

    /**
     * An exception from stop() is logged and release() still runs.
     */
    public void close()
    {
        Log.d(TAG, "close");
        try
        {
            try {
                mEncoder.stop();
            } catch (Exception stopEx) {
                Log.e(TAG, "close: stop", stopEx);
            }
            mEncoder.release();
            // With both fields cleared, later encode() or reconfigure() calls fail instead of
            // using the released codec; a second close() hits the null codec, and that exception
            // is caught and logged.
            mEncoder = null;
            mOutputBufferInfo = null;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "close", ex);
        }
    }
}
