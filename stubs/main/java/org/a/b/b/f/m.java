package org.a.b.b.f;

import java.util.Date;

import org.eclipse.leshan.core.response.ReadResponse;

/** Stand-in for the renamed Leshan ReadResponse: the library's response, built by its factories. */
public class m extends ReadResponse {

    public m(ReadResponse response) {
        super(response.getCode(), response.getContent(), response.getErrorMessage());
    }

    /** success */
    public static m a(int resourceId, double value) {
        return new m(ReadResponse.success(resourceId, value));
    }

    /** success */
    public static m a(int resourceId, String value) {
        return new m(ReadResponse.success(resourceId, value));
    }

    /** success */
    public static m a(int resourceId, Date value) {
        return new m(ReadResponse.success(resourceId, value));
    }
}
