package com.eltenix.analytics.internal.validator

/**
 * A post in a social network: the network name and the reason of the post.
 */
data class SocialNetworkPostData(val name: String, val reason: String)
