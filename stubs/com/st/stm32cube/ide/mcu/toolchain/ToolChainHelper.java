/*
 * Stand-in for STM32CubeIDE's toolchain helper.
 */
package com.st.stm32cube.ide.mcu.toolchain;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.CoreException;

import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;

public final class ToolChainHelper {

	private ToolChainHelper() {
	}

	/** @return whether the configuration is built by STM32CubeIDE's MCU toolchain: it names a target MCU */
	public static boolean isArmBareToolchainIntegration(IConfiguration config) throws CoreException {
		return config.getOptionValue(TargetHelper.TARGET_MCU_OPTION) != null;
	}
}
