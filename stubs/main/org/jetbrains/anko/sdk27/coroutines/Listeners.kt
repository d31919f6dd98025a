// Stand-in for Anko's sdk27 listener helpers (org.jetbrains.anko.sdk27.coroutines, not served here): a plain click listener, no coroutines.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

/**
 * Runs the handler directly, not in a coroutine.
 */
fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { v -> handler(v) }
