/*
 * Stand-in for STM32CubeIDE's logger plug-in: writes the messages to stderr.
 */
package com.st.stm32cube.common.logger;

public final class MCULoggerPlugin {

	private MCULoggerPlugin() {
	}

	public static void logInfoMessage(String pluginId, String message) {
		System.err.println("[" + pluginId + "] INFO " + message); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void logException(String pluginId, Throwable e) {
		logException(pluginId, e, e.getMessage());
	}

	public static void logException(String pluginId, Throwable e, String message) {
		System.err.println("[" + pluginId + "] ERROR " + message + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
