package org.a.b.b.f;

import org.eclipse.leshan.core.response.ExecuteResponse;

/** Stand-in for the renamed Leshan ExecuteResponse: the library's response, built by its factories. */
public class j extends ExecuteResponse {

    public j(ExecuteResponse response) {
        super(response.getCode(), response.getErrorMessage());
    }

    /** success */
    public static j c() {
        return new j(ExecuteResponse.success());
    }
}
