/*
 * Stand-in for STM32CubeIDE's product database: an MCU and its cores.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.util.Arrays;
import java.util.List;

public class Mcu {

	private final String name;
	private final List<Core> cores;

	public Mcu(String name, Core... cores) {
		this.name = name;
		this.cores = Arrays.asList(cores);
	}

	public String getName() {
		return name;
	}

	public List<Core> getCores() {
		return cores;
	}

	public boolean isCortexMMultiCpu() {
		return cores.size() > 1;
	}
}
