/*
 * Stand-in for STM32CubeIDE's debug features a probe may support.
 */
package com.st.stm32cube.ide.mcu.debug.launch;

public enum DebugFeatureEnum {
	SWV
}
