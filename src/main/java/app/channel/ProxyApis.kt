package app.channel

import android.webkit.WebViewClient

/** Holds the callback of one `pigeon_newInstance` send. */
class ProxyReply(@JvmField val callback: (Result<Unit>) -> Unit)

/** An error to hand back over a channel: its code, message and details. */
class ChannelError(
    @JvmField val code: String,
    @JvmField val errorMessage: String?,
    @JvmField val details: Any?
) : Throwable(errorMessage)

/** Whatever owns an API object; for the WebView proxy APIs its [target] is the instance registry. */
class ApiOwner(@JvmField val target: Any?)

/** The WebStorage API that the Dart side calls. */
class StorageApi(@JvmField val owner: ApiOwner)

/** The WebViewClient API that the Dart side calls. */
class ClientApi(@JvmField val owner: ApiOwner)

/** The WebViewClient made for the Dart side. */
class ClientCallback(@JvmField val api: ClientApi) : WebViewClient()
