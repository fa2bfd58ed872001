package com.lorvivik.connexoon_terrace.uiclass;

/**
 * CUiClassHelper
 * <p/>
 * UiClass Helper
 */
public class CUiClassHelper {

  /**
   * Returns the label for a UiClass
   *
   * @param pLabel   a label
   * @param nbItems the number of items within a group
   * @return the label
   */
  public static String getUiLabel(String pLabel, int nbItems) {
    // Appends the item count in parentheses, e.g. "Lights" and 3 give "Lights (3)".
    return pLabel + " (" + nbItems + ")";
  }
}
