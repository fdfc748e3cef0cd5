/*
 * Stand-in for STM32CubeIDE's product database: a CPU core of an MCU.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

public class Core {

	private final String type;
	private final String apNum;

	public Core(String type, String apNum) {
		this.type = type;
		this.apNum = apNum;
	}

	/** @return the Cortex type, for example "Cortex-M4" */
	public String getType() {
		return type;
	}

	/** @return the debug access port of the core */
	public String getAPNum() {
		return apNum;
	}
}
