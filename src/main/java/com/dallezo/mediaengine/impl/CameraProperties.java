/*
 * Reads camera values from the CameraCharacteristics given at construction and converts them into
 * plain ints, Size lists and int-pair lists.
 */
package com.dallezo.mediaengine.impl;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

class CameraProperties {
    private static String TAG = "CameraProperties";
    private CameraCharacteristics characteristics;

    public CameraProperties(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public int getFacing() {
        return characteristics.get(CameraCharacteristics.LENS_FACING);
    }

    public int getOrientation() {
        return characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
    }

    /**
     * Keeps only YUV_420_888 sizes whose width is at least their height, so 1920x1080 and 640x640
     * stay and 1080x1920 is dropped; returns null when the map lists no sizes for that format.
     */
    public List<Size> getSupportedPreviewSizes() {
        StreamConfigurationMap configMap =
                characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = configMap.getOutputSizes(ImageFormat.YUV_420_888);
        if (null == sizes) {
            return null;
        }
        List<Size> sizeList = new ArrayList<Size>(sizes.length);
        for (int i = 0; i < sizes.length; ++i) {
            // only include landscape mode
            if (sizes[i].getWidth() >= sizes[i].getHeight()) {
                sizeList.add(sizes[i]);
            }
        }
        return sizeList;
    }

    /**
     * Each auto-exposure target FPS range becomes a two-element array of lower and upper bounds,
     * so a range of 15 to 30 becomes {15, 30}, kept in the order the characteristics list them.
     */
    public List<int[]> getSupportedPreviewFpsRange() {
        Range<Integer>[] ranges = characteristics.get(
                CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        List<int[]> rangeList = new ArrayList<int[]>(ranges.length);
        for (int i = 0; i < ranges.length; ++i) {
            int[] rangeArr = new int[2];
            rangeArr[0] = ranges[i].getLower();
            rangeArr[1] = ranges[i].getUpper();
            rangeList.add(rangeArr);
        }
        return rangeList;
    }

    /**
     * Lists every output format code in the map, not only YUV_420_888, which the preview sizes
     * use.
     */
    public int[] getSupportedPreviewFormats() {
        StreamConfigurationMap configMap =
                characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        return configMap.getOutputFormats();
    }
}
