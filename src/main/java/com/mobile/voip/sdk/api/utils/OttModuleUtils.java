/*
 * Holds only a static logger tagged with the class's simple name and declares no methods.
 */
package com.mobile.voip.sdk.api.utils;

public class OttModuleUtils {
	private static final MyLogger logger = MyLogger.getLogger(OttModuleUtils.class.getSimpleName());
}
