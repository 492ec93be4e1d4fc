/*
 * Captures the generic ServiceResponse<Object> type for parsing Retrofit error bodies.
 */
package com.syvefen.util;

import com.google.gson.reflect.TypeToken;
import com.syvefen.model.ServiceResponse;

final class ServiceResponseTypeToken
        extends TypeToken<ServiceResponse<Object>> {
    ServiceResponseTypeToken() {
    }
}
