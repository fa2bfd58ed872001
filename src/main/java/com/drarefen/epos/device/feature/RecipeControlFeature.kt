package com.drarefen.epos.device.feature

/**
 * The OGP feature "recipeControl". It adds nothing to what the device itself offers.
 */
interface RecipeControlFeature : OGPFeature
