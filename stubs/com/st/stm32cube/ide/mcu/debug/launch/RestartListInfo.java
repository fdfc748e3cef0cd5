/*
 * Stand-in for STM32CubeIDE's restart list: written as JSON into the launch
 * configuration's restart_configurations attribute, and read back from it.
 */
package com.st.stm32cube.ide.mcu.debug.launch;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.st.stm32cube.ide.mcu.debug.launch.device.RestartStrategy;

public class RestartListInfo {

	private final ArrayList<RestartStrategy> items;

	public RestartListInfo(ArrayList<RestartStrategy> items) {
		this.items = items;
	}

	public ArrayList<RestartStrategy> getInternalItems() {
		return items;
	}

	public String asJSON() {
		return new Gson().toJson(this);
	}

	/** @return the list held by the configuration, empty when it holds none or a malformed one */
	public static Optional<RestartListInfo> parseRestartListInfo(ILaunchConfiguration config) {
		try {
			for (Map.Entry<String, Object> attribute : config.getAttributes().entrySet()) {
				if (attribute.getKey().endsWith("restart_configurations") && attribute.getValue() instanceof String) { //$NON-NLS-1$
					RestartListInfo info = new Gson().fromJson((String) attribute.getValue(), RestartListInfo.class);
					if (info != null && info.items != null)
						return Optional.of(info);
				}
			}
		} catch (CoreException | JsonParseException e) {
			// malformed: no list
		}
		return Optional.empty();
	}
}
