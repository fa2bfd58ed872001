package com.drarefen.epos.requests;

/**
 * Gives the request manager that the SDK uses.
 */
public interface EPOSRequestManagerFactory {

    EPOSRequestManager getRequestManager();
}
