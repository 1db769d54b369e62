package com.velbevel.devplayer.models

/** An installed video player app that streams can be handed to. */
class ExternalPlayerModelClass(
    @JvmField var appName: String? = null,
    @JvmField var packageName: String? = null
)
