/*
 * Stand-in for STM32CubeIDE's debug probe base class: what the IDE calls on a probe
 * plug-in, and the helpers it gives it.
 */
package com.st.stm32cube.ide.mcu.debug.launch.device;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Composite;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.DebugFeatureEnum;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;

public abstract class AbstractDebugHardware {

	private IDebuggerTab debuggerTab;

	public void createControl(Composite parent, IDebuggerTab dt) {
		debuggerTab = dt;
	}

	public IDebuggerTab getDebuggerTab() {
		return debuggerTab;
	}

	/** Asks the tab to apply the settings to the configuration and refresh. */
	protected void updateLaunchDialog() {
		if (debuggerTab != null)
			debuggerTab.updateLaunchConfigurationDialog();
	}

	protected void addCmd(Collection<String> commands, String cmd) {
		commands.add(cmd);
	}

	protected String getProjectName(ILaunchConfiguration config) {
		return MCUDebugPlugin.getProjectName(config);
	}

	/** @return the error of the settings that this class checks: none */
	public Optional<String> getConfigurationErrorMsg() {
		return Optional.empty();
	}

	public abstract Optional<String> getConfigurationErrorMsg(ILaunchConfiguration launchConfig);

	public abstract Composite getControl();

	public abstract void initGUI();

	public abstract void initializeFrom(ILaunchConfiguration configuration);

	public abstract void performApply(ILaunchConfigurationWorkingCopy configuration);

	public abstract void setDefaults(ILaunchConfigurationWorkingCopy configuration);

	public abstract void connectionModeChanged(boolean autoStartServer);

	public abstract void doRemote(String connection, Collection<String> commands);

	public abstract String getDefaultPortNumber();

	public abstract void doReset(Collection<String> commands);

	public abstract void doReset(ILaunchConfiguration configuration, Collection<String> commands) throws CoreException;

	public abstract void doSystemResetAndHalt(Collection<String> commands);

	public abstract String getServerInstallLocation(ILaunchConfiguration config) throws CoreException;

	public abstract String getServerWorkingDir(ILaunchConfiguration config) throws CoreException;

	public abstract List<String> getServerStartArguments(ILaunchConfiguration configuration) throws CoreException;

	public abstract boolean getAutoStartDefault();

	public abstract Map<String, String> getServerStartEnvironment();

	public abstract void createSWVsession(ILaunchConfiguration config, IGDBControl commandControl, DsfSession session,
			RequestMonitor requestMonitor) throws CoreException;

	public abstract boolean isDebugFeatureSupported(DebugFeatureEnum debugFeature);

	public abstract boolean isDebugTargetSupported(String boardName, String mcuName);

	public abstract void logAnalytics(ILaunchConfiguration config);

	public abstract void doRestartInit(ILaunchConfiguration configuration) throws CoreException;

	public abstract String getRestartConfigurationsAttributName();
}
