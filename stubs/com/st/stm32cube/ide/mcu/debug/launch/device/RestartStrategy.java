/*
 * Stand-in for STM32CubeIDE's restart strategy: an entry of the restart list, naming the
 * reset strategy that a restart does.
 */
package com.st.stm32cube.ide.mcu.debug.launch.device;

import java.util.List;

public class RestartStrategy {

	private final String name;
	private final boolean custom;
	private final String resetStrategy;
	private transient List<ResetStrategy> resetStrategies;

	public RestartStrategy(String name, boolean custom, String resetStrategy, List<ResetStrategy> resetStrategies) {
		this.name = name;
		this.custom = custom;
		this.resetStrategy = resetStrategy;
		this.resetStrategies = resetStrategies;
	}

	/** Gives the reset strategies that the entry chooses from (they are not kept in its JSON). */
	public void setResetStrategies(List<ResetStrategy> resetStrategies) {
		this.resetStrategies = resetStrategies;
	}
}
