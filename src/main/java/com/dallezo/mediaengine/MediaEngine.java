package com.dallezo.mediaengine;

/**
 * @brief Configuration settings for the Media Engine module
 */
public interface MediaEngine extends MediaEngineObject
{
   /**
    * Provides the build date of the SDK.
    */
   public String getBuildDate();

   /**
    * Provides the version of the SDK.
    */
   public String getVersion();

   /**
    * Use to determine what file set is in use
    * @return String the name of the application profile.
    */
   public String getApplicationProfile();

   /**
    * Use this method to determine if an operational mode is allowed by the remote mode constraint.
    */
   public boolean isModeAllowed(MediaEngineMode queryMode);

   /**
    * Sets the base path of the application files.
    */
   public void setAppFilesPath(String filesPath);

   /**
    * Provides the base path of the application files.
    * @return String containing the base path.
    */
   public String getAppFilesPath();

   /**
    * Use this method to access the licensing object.
    */
   public Licensing getLicensing();

   /**
    * Use this method to access the Debug Logging object.
    */
   public DebugLogging getDebugLogging();

   /**
    * Initializes the MediaEngine library. If a filename is specified here, setAppFilesPath
    * must be called first. Make sure logging is on before you call this method,
    * if you want to log MediaEngine initialization.
    */
   public void initialize(String fileToBeOpenedOn);

   /**
    * Currently established remote endpoint operationsl mode.
    */
   public DVRemoteMode getRemoteMode();

   /**
    * Use this method to manually set the maximum operational mode possible
    */
   public void setRemoteModeConstraint(MediaEngineMode maxModeConstraint);

   /**
    * Use this method to determine the maximum operatial mode possible for the device
    */
   public MediaEngineMode getRemoteModeConstraint();

   /**
    * Use this method for deallocating all of the allocated mememory and other resources.
    */
   public void terminate();

   /**
    * Methods gives access to Endpoint class
    */
   public Endpoint getEndpoint();

   /**
    * Methods gives access to HardwareCaps class
    */
   public HardwareCaps getHardwareCaps();

   /**
    * Provides the user agent of the application.
    */
   public String getAppUserAgent();
}
