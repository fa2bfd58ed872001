/*
 * Defines three fixed public string constants; nothing here is computed or changed at run time.
 */
package com.lorvivik.connexoon_terrace.push;

public class QuickstartPreferences {

  public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServerConnexoonTerrace";
  public static final String REGISTRATION_COMPLETE = "registrationCompleteConnexoonTerrace";
  public static final String APP_ID = "ConnexoonTerrace";
}
