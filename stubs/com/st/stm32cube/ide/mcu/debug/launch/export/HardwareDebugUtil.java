/*
 * Stand-in for STM32CubeIDE's hardware debug helpers. The SWV trace views are not
 * rebuilt: opening an SWV session logs its trace port and SWO clock.
 */
package com.st.stm32cube.ide.mcu.debug.launch.export;

import java.util.List;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.swv.core.SwvInfo.SwvConfig;
import com.st.stm32cube.ide.mcu.productdb.core.Core;

public final class HardwareDebugUtil {

	private static final List<String> SWO_CORES = List.of("Cortex-M3", "Cortex-M4", "Cortex-M7", "Cortex-M33"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private HardwareDebugUtil() {
	}

	/** @return whether the core has an SWO pin */
	public static boolean isSwvSupported(Core core) {
		return core != null && SWO_CORES.contains(core.getType());
	}

	public static void createSWVsession(ILaunchConfiguration config, DsfSession session, SwvConfig swvConfig)
			throws CoreException {
		String port = config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.swv_port", "2332"); //$NON-NLS-1$ //$NON-NLS-2$
		MCULoggerPlugin.logInfoMessage("com.st.stm32cube.ide.mcu.debug", //$NON-NLS-1$
				"SWV session opened on trace port " + port + ", SWO clock " + swvConfig.swoClock + " Hz"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
