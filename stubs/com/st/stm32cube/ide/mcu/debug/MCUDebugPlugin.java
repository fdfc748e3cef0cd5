/*
 * Stand-in for STM32CubeIDE's debug plug-in: finds the project and build configuration
 * of a debug launch configuration (CDT's project attribute) in the workspace.
 */
package com.st.stm32cube.ide.mcu.debug;

import java.util.Optional;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;
import com.st.stm32cube.ide.mcu.productdb.core.Core;

public final class MCUDebugPlugin {

	/** CDT's launch attribute naming the project. */
	public static final String PROJECT_ATTR = "org.eclipse.cdt.launch.PROJECT_ATTR"; //$NON-NLS-1$

	private MCUDebugPlugin() {
	}

	/** @return the name of the launch's project, empty when it names none */
	public static String getProjectName(ILaunchConfiguration config) {
		try {
			return config.getAttribute(PROJECT_ATTR, ""); //$NON-NLS-1$
		} catch (CoreException e) {
			return ""; //$NON-NLS-1$
		}
	}

	public static IProject getProject(ILaunchConfiguration config) {
		String name = getProjectName(config);
		return name.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	public static IConfiguration getConfigFromDebugLaunch(ILaunchConfiguration config) {
		IProject project = getProject(config);
		return project == null ? null : new IConfiguration(project);
	}

	public static Optional<Core> getCoreFromConfig(ILaunchConfiguration config) {
		IConfiguration buildConfig = getConfigFromDebugLaunch(config);
		return buildConfig == null ? Optional.empty() : TargetHelper.getCoreFromConfig(buildConfig);
	}
}
