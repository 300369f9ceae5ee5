package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.User

internal class UserSessionComparator<T> : Comparator<T> {

  /**
   * Orders users by session id, users without one last. Both arguments must be User; a null or
   * any other type throws on the cast.
   */
  override fun compare(o1: T?, o2: T?): Int {
    val user1 = o1 as User
    val user2 = o2 as User
    return compareValues(
      user1.sessionId ?: Long.MAX_VALUE,
      user2.sessionId ?: Long.MAX_VALUE
    )
  }
}
