/*
 * Stand-in for STM32CubeIDE's reset strategy: a display name, the launch attribute value
 * that stands for it and the GDB commands that do it.
 */
package com.st.stm32cube.ide.mcu.debug.launch.device;

import java.util.ArrayList;
import java.util.List;

public class ResetStrategy {

	public enum ResetStrategySearchKey {
		ATTRIBUTE, DISPLAY_NAME
	}

	private final String displayName;
	private final String launchAttribute;
	private final List<String> gdbCommands;

	public ResetStrategy(String displayName, String launchAttribute) {
		this(displayName, launchAttribute, new ArrayList<>());
	}

	public ResetStrategy(String displayName, String launchAttribute, List<String> gdbCommands) {
		this.displayName = displayName;
		this.launchAttribute = launchAttribute;
		this.gdbCommands = gdbCommands;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getLaunchAttribute() {
		return launchAttribute;
	}

	public List<String> getGDBCommands() {
		return gdbCommands;
	}

	/** @return the strategy whose attribute or display name is the value, null when none is */
	public static ResetStrategy find(String value, List<ResetStrategy> strategies, ResetStrategySearchKey key) {
		for (ResetStrategy strategy : strategies) {
			String name = key == ResetStrategySearchKey.ATTRIBUTE ? strategy.launchAttribute : strategy.displayName;
			if (name.equals(value))
				return strategy;
		}
		return null;
	}
}
