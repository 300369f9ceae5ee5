/*
 * Declares the contract for turning a JSON string and identifiers into request content.
 */
package unnamed

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.backend.repository.contentBuilder.RequestContent

interface ContentRequestBuilder {
    fun build(json: String, ids: Identifiers): RequestContent
}
