package org.a.b;

import org.eclipse.leshan.ResponseCode;

/** Stand-in for the renamed Leshan ResponseCode: holds the library's code for the client observer. */
public class c_2 {
    public final ResponseCode code;

    public c_2(ResponseCode code) {
        this.code = code;
    }
}
