/*
 * Stand-in for STM32CubeIDE's Debugger tab of a debug launch configuration, as a probe
 * plug-in sees it.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

public interface IDebuggerTab {

	/** Turns off (while the settings are being filled) or on the applying of edits. */
	void setPerformPageUpdate(boolean performPageUpdate);

	/** Applies the probe's settings to the configuration and shows their error, if any. */
	void updateLaunchConfigurationDialog();
}
