package com.drarefen.epos.listeners;

import com.drarefen.epos.manager.InitManager;
import com.drarefen.epos.models.EPError;

/**
 * Hears the login and load that InitManager runs: each module loaded, then ready to launch, then
 * done; or an error. In Java so that implementers may take the error as nullable or not.
 */
public interface InitListener extends EPListener {

    void onInitSuccess();

    void onInitError(InitManager.InitError error, EPError epError);

    void onReadyToLaunch();

    void onProgress(InitManager.AppInitMask initMask);
}
