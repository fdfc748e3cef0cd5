/*
 * Stand-in for STM32CubeIDE's target helper, with a small table of MCUs in place of
 * the product database; a project's MCU is the target_mcu option of its .cproject.
 */
package com.st.stm32cube.ide.mcu.ide.core;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.CoreException;

import com.st.stm32cube.ide.mcu.productdb.core.Core;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

public final class TargetHelper {

	public static final String TARGET_MCU_OPTION = "com.st.stm32cube.ide.mcu.gnu.managedbuild.option.target_mcu"; //$NON-NLS-1$

	private static final Map<String, Mcu> MCUS = Stream.of(
			new Mcu("STM32F407VGTx", new Core("Cortex-M4", "0")), //$NON-NLS-1$ //$NON-NLS-2$
			new Mcu("STM32L073RZTx", new Core("Cortex-M0+", "0")), //$NON-NLS-1$ //$NON-NLS-2$
			new Mcu("STM32H743ZITx", new Core("Cortex-M7", "0")), //$NON-NLS-1$ //$NON-NLS-2$
			new Mcu("STM32H745ZITx", new Core("Cortex-M7", "0"), new Core("Cortex-M4", "3")), //$NON-NLS-1$ //$NON-NLS-2$
			new Mcu("STM32L552ZETxQ", new Core("Cortex-M33", "0"))) //$NON-NLS-1$ //$NON-NLS-2$
			.collect(Collectors.toMap(Mcu::getName, mcu -> mcu));

	private TargetHelper() {
	}

	public static Optional<Mcu> getMcu(String mcuName) {
		return Optional.ofNullable(MCUS.get(mcuName));
	}

	/** @return the MCU of the build configuration, null when it names none known */
	public static Mcu getMcu(IConfiguration config) throws CoreException {
		String name = config.getOptionValue(TARGET_MCU_OPTION);
		return name == null ? null : getMcu(name).orElse(null);
	}

	/** @return the (first) core of the build configuration's MCU */
	public static Optional<Core> getCoreFromConfig(IConfiguration config) {
		try {
			return Optional.ofNullable(getMcu(config)).map(mcu -> mcu.getCores().get(0));
		} catch (CoreException e) {
			return Optional.empty();
		}
	}
}
