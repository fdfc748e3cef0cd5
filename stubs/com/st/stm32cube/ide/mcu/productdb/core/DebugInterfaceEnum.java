/*
 * Stand-in for STM32CubeIDE's debug interfaces.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

public enum DebugInterfaceEnum {
	SWD, JTAG
}
