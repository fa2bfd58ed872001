/*
 * Mutable holder for one widget action: its oid, a scheduled oid, a time delay, a geofencing flag
 * and an action group name, with plain getters and setters.
 */
package com.lorvivik.connexoon.widgets;

public class WidgetActionModel {

  private String oid;
  private String oidScheduled;
  private int timeDelay;
  private boolean hasGeofencing;
  private String actionGroupName;

  /**
   * Stores all five values exactly as given. Nothing is checked, so nulls and any int pass
   * through.
   */
  public WidgetActionModel(String oid, String oidScheduled, int timeDelay, boolean hasGeofencing,
      String actionGroupName) {
    this.oid = oid;
    this.oidScheduled = oidScheduled;
    this.timeDelay = timeDelay;
    this.hasGeofencing = hasGeofencing;
    this.actionGroupName = actionGroupName;
  }

  public String getOid() {
    return oid;
  }

  public void setOid(String oid) {
    this.oid = oid;
  }

  public String getOidScheduled() {
    return oidScheduled;
  }

  public void setOidScheduled(String oidScheduled) {
    this.oidScheduled = oidScheduled;
  }

  public int getTimeDelay() {
    return timeDelay;
  }

  public void setTimeDelay(int timeDelay) {
    this.timeDelay = timeDelay;
  }

  public boolean isHasGeofencing() {
    return hasGeofencing;
  }

  public void setHasGeofencing(boolean hasGeofencing) {
    this.hasGeofencing = hasGeofencing;
  }

  public String getActionGroupName() {
    return actionGroupName;
  }

  public void setActionGroupName(String actionGroupName) {
    this.actionGroupName = actionGroupName;
  }
}
