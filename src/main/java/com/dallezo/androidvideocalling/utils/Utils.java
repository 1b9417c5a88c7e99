package com.dallezo.androidvideocalling.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {

    private static final Logger LOG = LoggerFactory.getLogger(Utils.class);
    private static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";
    private static final int MIC_SAMPLE_RATE = 8000;

    /**
     * Manufacturer and model, for example "Samsung SM-G991B". The manufacturer is left out when the
     * model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (StringUtils.startsWithIgnoreCase(model, manufacturer)) {
            return StringUtils.capitalize(model);
        }
        return StringUtils.capitalize(manufacturer) + " " + model;
    }

    /**
     * False when the device has no microphone or recording cannot be started, for example because
     * another app holds the microphone or the permission is missing.
     */
    public static boolean isMicrophoneAvailable(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            return false;
        }

        AudioRecord audioRecord = null;
        try {
            int bufferSize = AudioRecord.getMinBufferSize(MIC_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, MIC_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            audioRecord.startRecording();
            boolean isRecording = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
            audioRecord.stop();
            return isRecording;
        } catch (Exception e) {
            LOG.warn("isMicrophoneAvailable(): " + e);
            return false;
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }

    /**
     * Does nothing for a null activity, for example a fragment that is no longer attached.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The display name of a content Uri, otherwise its last path segment. Never null.
     */
    public static String getFileName(Context context, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (Exception e) {
                LOG.warn("getFileName(): " + e);
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name != null ? name : "";
    }

    /**
     * Size in megabytes (1024 * 1024 bytes); 0 when it cannot be found.
     */
    public static float getFileSizeMB(Context context, Uri uri) {
        long size = 0;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    size = cursor.getLong(0);
                }
            } catch (Exception e) {
                LOG.warn("getFileSizeMB(): " + e);
            }
        } else if (uri.getPath() != null) {
            size = new File(uri.getPath()).length();
        }
        return size / (1024f * 1024f);
    }

    /**
     * Uses the system display metrics, so it needs no Context.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * True when the app was installed from Google Play.
     */
    public static boolean isInstalledByMarket(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return PLAY_STORE_PACKAGE_NAME.equals(installer);
    }

    /**
     * Reads the stream as UTF-8 text, and closes it when closeStream is true.
     */
    public static String streamToString(InputStream inputStream, boolean closeStream) throws IOException {
        try {
            return new String(streamToBytes(inputStream), StandardCharsets.UTF_8);
        } finally {
            if (closeStream) {
                inputStream.close();
            }
        }
    }

    /**
     * Copies until the end of the input. Neither stream is closed.
     */
    public static void streamCopy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
    }

    public static byte[] streamToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        streamCopy(inputStream, outputStream);
        return outputStream.toByteArray();
    }
}
