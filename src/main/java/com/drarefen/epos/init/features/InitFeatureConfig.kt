package com.drarefen.epos.init.features

/**
 * Interface to implement to create a new Feature Builder.
 *
 * @param TFeature The feature to prepare.
 * @param TBuilder The builder of the feature.
 */
interface InitFeatureConfig<TBuilder, TFeature : InitFeature> {

    /**
     * Key to add the [InitFeature] to the SDK.
     */
    val key: String

    /**
     * Prepare the feature.
     *
     * @param block The block to configure the builder.
     */
    fun prepare(
        block: TBuilder.() -> Unit = {},
    ): TFeature
}
