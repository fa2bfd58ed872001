package com.lorvivik.connexoon.extension

import com.drarefen.epos.manager.EPSecretsManager
import com.drarefen.epos.models.Secret
import com.lorvivik.connexoon.fragments.services.GooglePinView

/**
 * The secrets of the setup itself (the Google Smart Home PIN).
 */
val EPSecretsManager.setupSecret: Collection<Secret>
    get() = secrets.filter { it.targetType == Secret.SecretTargetType.SETUP }

val EPSecretsManager.currentPinType: GooglePinView.PinViewType
    get() = if (setupSecret.isEmpty()) GooglePinView.PinViewType.NOT_INITIALIZED else GooglePinView.PinViewType.INITIALIZED
