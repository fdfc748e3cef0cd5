/*
 * Stand-in for STM32CubeIDE's analytics helpers.
 */
package com.st.stm32cube.ide.mcu.analytics.core;

public final class MCUAnalyticsUtils {

	private MCUAnalyticsUtils() {
	}

	/** @return the value as analytics data: trimmed, lower case, blanks as underscores */
	public static String format(String value) {
		return value.trim().toLowerCase().replaceAll("\\s+", "_"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
