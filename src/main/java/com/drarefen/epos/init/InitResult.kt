package com.drarefen.epos.init

import com.drarefen.epos.init.features.InitFeature

/**
 * Sealed, so a `when` over results can cover every case without an else branch.
 */
public sealed interface InitResult {

    /**
     * Initialization step finished successfully.
     */
    public object Success : InitResult

    /**
     * Ready to use the library SDK.
     */
    public object Ready : InitResult

    /**
     * Use the library SDK with cache
     */
    public class FeatureCacheLoaded(val feature: InitFeature) : InitResult

    /**
     * Use the library SDK with fresh data
     */
    public class FeatureFetchLoaded(val feature: InitFeature) : InitResult

    /**
     * Initialization step failed with the provided [throwable].
     */
    public class Error(val throwable: Throwable) : InitResult
}
