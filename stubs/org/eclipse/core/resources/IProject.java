/*
 * Stand-in for Eclipse's workspace project: a sub-folder of the workspace folder.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IProject {

	IPath getLocation();
}
