package com.dallezo.mediaengine;

/**
 * Represents a device that is used for audio or video capturing or playback.
 **/
public interface Device extends MediaEngineObject
{
    /**
     * Starts a device metering for a specified direction.
     **/
    void enableMetering(int flowDirection);

    /**
     * Stops a device metering for a specified direction.
     **/
    void disableMetering(int flowDirection);

    /**
     * Returns the status of metering in specified direction.
     **/
    boolean isMeteringEnabled(int flowDirection);

    /**
     * Queries the value of a previously started device metering.
     **/
    double queryMeteringValue(int flowDirection);

    /**
     * Shows a native dialog with device properties for a specified direction.
     **/
    void editProperties(int flowDirection);

    /**
     * Returns a unique identifier of a device.
     **/
    String getUniqueId();

    /**
     * Returns a composite identifier of a device.
     **/
    String getCompositeIdentifier();

    /**
     * Returns the user-readable name of a device.
     **/
    String getName();

    /**
     * Returns the driver version of a device.
     **/
    String getDriverVersion();

    /**
     * Returns the indicators of a device.
     **/
    int getIndicators();

    /**
     * Returns the type of a device.
     **/
    DVDeviceType getType();

    /**
     * Returns either the device is considered internal or not.
     **/
    boolean getIsInternal();

    /**
     * Returns either the device is excluded or not.
     **/
    boolean getIsExcluded();

}
