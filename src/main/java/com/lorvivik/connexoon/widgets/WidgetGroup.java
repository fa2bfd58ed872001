/*
 * Holds an ordered list of WidgetConfig. It reads them from the "widgets" array of a JSON object,
 * skipping any entry that is not an object, and writes them back as text of the same shape.
 */
package com.lorvivik.connexoon.widgets;

import com.drarefen.epos.sendable.SendableHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetGroup {
  private List<WidgetConfig> widgets = new ArrayList<WidgetConfig>();

  public WidgetGroup(JSONObject obj) {
    if (obj == null) return;

    widgets.clear();
    JSONArray array = obj.optJSONArray("widgets");
    if (array == null) return;
    for (int i = 0; i < array.length(); i++) {
      if (array.optJSONObject(i) != null) widgets.add(new WidgetConfig(array.optJSONObject(i)));
    }
  }

  public WidgetGroup() {
  }

  public List<WidgetConfig> getWidgets() {
    return widgets;
  }

  /**
   * Stores the given list itself, which may be null. toJSON handles a null list.
   */
  public void setWidgets(List<WidgetConfig> widgets) {
    this.widgets = widgets;
  }

  public String toJSON() {
    StringBuffer stringBuffer = new StringBuffer();

    stringBuffer.append("{");

    // A null or empty list yields "{ }". Read back, that has no "widgets" array and gives an empty
    // group.
    if (widgets != null && widgets.size() > 0) {
      stringBuffer.append(" \"widgets\" : ");
      stringBuffer.append(SendableHelper.formatSendables(widgets));
    }
    stringBuffer.append(" }");

    return stringBuffer.toString();
  }
}
