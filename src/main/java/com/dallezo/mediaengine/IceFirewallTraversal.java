package com.dallezo.mediaengine;

/**
 * @brief Provides functionality to configure ICE and NAT RTP traversal.
 */
public interface IceFirewallTraversal extends MediaEngineObject
{
   /**
    * Provides access to STUN server value used.
    * @return String the FQDN or IP address of the STUN server
    */
   public String getConfiguredStunServer();

   /**
    * Provides access to TURN server value used.
    * @return String the FQDN or IP address of the TURN server
    */
   public String getConfiguredTurnServer();

   /**
    * Provides access to TURN server user name used.
    * @return String the username for the TURN server
    */
   public String getUsername();

   /**
    * Provides access to TURN server password used.
    * @return String the password for the TURN server
    */
   public String getPassword();

   /**
    * Used to determine ICE status.
    * @return boolean true if ICE is enabled, otherwise false
    */
   public boolean isIceEnabled();

   /**
    * Use this method to determine which transport types may be used
    * on TURN relays.
    * @return int the MEIceTransport values bitmasked together.
    */
   public int getTransportTypes();

   /**
    * Configures the STUN server, the TURN server with its credentials and
    * the transport types that may be used on TURN relays.
    * @param transportTypes The transport types that may be used on a TURN 
    * relay. Multiple transport types may be selected by ORing the
    * MEIceTransport values together.
    */
   public void setFirewallTraversal(String StunServer, String TurnServer, String TurnUsername, String TurnPassword, Integer transportTypes);

   /**
    * Enables or disables ICE.
    * @param enable true to enable ICE, false to disable it
    */
   public void enableICE(boolean enable);
}
