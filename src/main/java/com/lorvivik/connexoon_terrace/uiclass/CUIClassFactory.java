package com.lorvivik.connexoon_terrace.uiclass;

import com.drarefen.epos.enums.DeviceType;
import com.drarefen.epos.uiclass.UiClass;
import com.drarefen.epos.uiclass.UiClassFactory;

import java.lang.reflect.Constructor;

/**
 * CUIClassFactory
 * <p/>
 * UI Class Factory for client uiclasses (prefixed with 'C')
 */
public class CUIClassFactory extends UiClassFactory {

  /**
   * Instantiate a new client UiClass
   *
   * @param pUiClassName the uiClass name
   * @param pDeviceType  the device type
   * @return a UiClass
   * @throws Exception if the client UiClass cannot be instantiated
   */
  @Override public UiClass getUiClass(String pUiClassName, DeviceType pDeviceType) throws Exception {
    // Resolves the client class by prefixing C in this package, e.g. name X loads CX; a missing
    // class throws ClassNotFoundException.
    Class clazz = Class.forName("com.lorvivik.connexoon_terrace.uiclass.C" + pUiClassName);
    // The class must have a public (String, DeviceType) constructor, or NoSuchMethodException
    // propagates.
    Constructor construct = clazz.getConstructor(String.class, DeviceType.class);
    return (UiClass) construct.newInstance(pUiClassName, pDeviceType);
  }
}
