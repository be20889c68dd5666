/*
 * Callback type passed to NativeEngineInterface.RegisterCommonTransactionCallback; it has one
 * int-returning method.
 */
package com.mobile.voip.sdk.voipengine;

public interface CommonTransaction
{
    int CheckUserAccountEnable();
}
