/*
 * Callback that passes each received event object unchanged to the module's onEventReceived.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.domain.EventObject

internal class EventObjectHandler(private val module: ABTestModule) : (EventObject) -> Unit {

  override fun invoke(eventObject: EventObject) {
    module.onEventReceived(eventObject)
  }
}
