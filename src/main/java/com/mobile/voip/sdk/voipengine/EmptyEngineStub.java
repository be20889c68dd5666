/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mobile.voip.sdk.voipengine;

class EmptyEngineStub
{
}
