/*
 * Stand-in for STM32CubeIDE's debug settings service: the CPU clock attribute.
 */
package com.st.stm32cube.ide.mcu.debug.launch.utils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public final class DebugSettingService {

	private DebugSettingService() {
	}

	public static void setCpuClockAtt(ILaunchConfigurationWorkingCopy config, String attribute, String clock) {
		config.setAttribute(attribute, clock);
	}

	public static String getCpuClock(ILaunchConfiguration config, String attribute, String defaultClock)
			throws CoreException {
		return config.getAttribute(attribute, defaultClock);
	}
}
