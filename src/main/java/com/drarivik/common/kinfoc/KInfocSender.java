/*
 * Marker interface with no methods; KInfocExecutor implements it.
 */
package com.drarivik.common.kinfoc;

interface KInfocSender {
}
