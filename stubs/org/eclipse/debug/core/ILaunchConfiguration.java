/*
 * Stand-in for Eclipse Debug's ILaunchConfiguration (the running IDE's launch
 * configurations are not served by any registry): the members this plug-in calls.
 */
package org.eclipse.debug.core;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public interface ILaunchConfiguration {

	String getAttribute(String attributeName, String defaultValue) throws CoreException;

	int getAttribute(String attributeName, int defaultValue) throws CoreException;

	boolean getAttribute(String attributeName, boolean defaultValue) throws CoreException;

	Map<String, Object> getAttributes() throws CoreException;

	ILaunchConfigurationWorkingCopy getWorkingCopy() throws CoreException;
}
