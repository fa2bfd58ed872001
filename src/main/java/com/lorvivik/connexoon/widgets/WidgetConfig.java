/*
 * Holds one widget's settings and converts them to and from a JSON object with fixed keys. An
 * instance is built either from action-group metadata, where ActionGroupMetaDataParser derives the
 * geofence state and type, or from a saved JSON object. toJSON writes it back, and WidgetGroup
 * collects these.
 */
package com.lorvivik.connexoon.widgets;

import com.drarefen.epos.sendable.Sendable;
import com.lorvivik.connexoon.parser.ActionGroupMetaDataParser;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetConfig implements Sendable {
  private static final String TAG_NAME = "name";
  private static final String TAG_USER_ID = "userId";
  private static final String TAG_OID_SCHEDULED = "scheduledOid";
  private static final String TAG_SCHEDULED_TIME = "scheduledTime";
  private static final String TAG_OID = "oid";
  private static final String TAG_GEOFENCE = "geofenceEnabled";
  private static final String TAG_GEOFENCE_TYPE = "geofenceType";
  private static final String TAG_METADATA = "metadata";
  private String name;
  private String oid;
  private String scheduledOid;
  private int scheduledTime;
  private String userId;
  private String metaData;
  private boolean isGeoFenceEnabled = false;
  private int fenceType;

  /**
   * scheduledOid stays null and scheduledTime stays 0 here, so toJSON leaves out scheduledTime and
   * putOpt skips the null scheduledOid.
   */
  public WidgetConfig(String label, String oid, String metaData, String userId) {

    this.name = label;
    this.oid = oid;

    this.metaData = metaData;
    this.isGeoFenceEnabled = ActionGroupMetaDataParser.isGeoFenceEnabled(metaData);
    this.fenceType = ActionGroupMetaDataParser.getGeoFenceType(metaData);
    this.userId = userId;
  }

  public WidgetConfig(JSONObject obj) {
    // A null object leaves every field at its default: null strings, 0 ints and false.
    if (obj == null) return;
    // optString gives "" for a missing key, so a field absent from the file becomes "" rather than
    // null after loading.
    this.name = obj.optString(TAG_NAME);
    this.oid = obj.optString(TAG_OID);
    this.scheduledOid = obj.optString(TAG_OID_SCHEDULED);
    this.scheduledTime = obj.optInt(TAG_SCHEDULED_TIME);
    // A missing geofenceEnabled reads as false.
    this.isGeoFenceEnabled = obj.optBoolean(TAG_GEOFENCE);
    this.fenceType = obj.optInt(TAG_GEOFENCE_TYPE);
    this.metaData = obj.optString(TAG_METADATA);
    this.userId = obj.optString(TAG_USER_ID);
  }

  public void setGeoFenceEnabled(boolean state) {
    this.isGeoFenceEnabled = state;
  }

  @Override
  public String toJSON() {
    JSONObject object = new JSONObject();
    try {
      // putOpt skips null values, so null fields are absent from the output rather than written as
      // JSON null.
      object.putOpt(TAG_NAME, name);
      object.putOpt(TAG_USER_ID, userId);
      object.putOpt(TAG_OID, oid);
      object.putOpt(TAG_OID_SCHEDULED, scheduledOid);
      // Only a positive time is written. A value of 0 or below is left out, and optInt reads it
      // back as 0.
      if (scheduledTime > 0) object.putOpt(TAG_SCHEDULED_TIME, scheduledTime);
      // Both geofence keys are written only when geofencing is enabled. For example, enabled false
      // with fenceType 2 writes neither key and reloads as false and 0.
      if (isGeoFenceEnabled) {
        object.putOpt(TAG_GEOFENCE, isGeoFenceEnabled);
        object.putOpt(TAG_GEOFENCE_TYPE, fenceType);
      }
      object.putOpt(TAG_METADATA, metaData);
    } catch (JSONException e) {
      // On a JSONException the keys added so far are still returned as the result.
      e.printStackTrace();
    }
    return object.toString();
  }

  public String getOid() {
    return oid;
  }

  @Deprecated
  public String getScheduledOid() {
    return scheduledOid;
  }

  @Deprecated
  public int getScheduledTime() {
    return scheduledTime;
  }

  public boolean isGeoFenceEnabled() {
    return isGeoFenceEnabled;
  }

  public String getMetaData() {
    return metaData;
  }

  public String getLabel() {
    return name;
  }

  public String getUserId() {
    return userId;
  }
}
