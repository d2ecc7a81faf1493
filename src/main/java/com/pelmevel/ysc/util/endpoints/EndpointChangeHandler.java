/*
 * Callback for endpoint configuration changes, either for one component, key and purpose or for
 * everything, with an optional context.
 */
package com.pelmevel.ysc.util.endpoints;

import com.google.common.base.Optional;

public interface EndpointChangeHandler<CONTEXT> {

    void handleSpecificChange(Optional<CONTEXT> context, String componentName, String componentEndpointKey, String purpose);

    void handleChange(Optional<CONTEXT> context);

}
