/*
 * Stand-in for STM32CubeIDE's external tools settings: the J-Link install folder is the
 * system property jlink.location (/opt/SEGGER/JLink by default).
 */
package com.st.stm32cube.ide.mcu.externaltools;

import java.io.IOException;
import java.net.URISyntaxException;

public final class MCUExternalToolsPlugin {

	public static final String LOCATION_PROPERTY = "jlink.location"; //$NON-NLS-1$

	private MCUExternalToolsPlugin() {
	}

	/**
	 * @return the folder of the tool's GDB server
	 * @throws IllegalArgumentException when the setting names no folder
	 */
	public static String getGdbServerLocation(String toolId)
			throws InterruptedException, URISyntaxException, IOException {
		String location = System.getProperty(LOCATION_PROPERTY, "/opt/SEGGER/JLink"); //$NON-NLS-1$
		if (location.trim().isEmpty())
			throw new IllegalArgumentException("No install folder set for " + toolId); //$NON-NLS-1$
		return location;
	}

	public static String getBinaryName(String toolId) {
		return "JLinkGDBServerCLExe"; //$NON-NLS-1$
	}
}
