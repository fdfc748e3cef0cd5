/*
 * Stand-in for Eclipse Debug's ILaunchConfigurationWorkingCopy: the members this plug-in calls.
 */
package org.eclipse.debug.core;

import org.eclipse.core.runtime.CoreException;

public interface ILaunchConfigurationWorkingCopy extends ILaunchConfiguration {

	void setAttribute(String attributeName, String value);

	void setAttribute(String attributeName, int value);

	void setAttribute(String attributeName, boolean value);

	ILaunchConfiguration doSave() throws CoreException;
}
