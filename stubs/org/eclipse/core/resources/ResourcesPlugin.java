/*
 * Stand-in for Eclipse's resources plug-in: the workspace is the folder named by the
 * system property osgi.instance.area (the current folder by default), a project is
 * its sub-folder of the project's name.
 */
package org.eclipse.core.resources;

import java.io.File;

import org.eclipse.core.runtime.Path;

public final class ResourcesPlugin {

	private ResourcesPlugin() {
	}

	public static IWorkspace getWorkspace() {
		File workspace = new File(System.getProperty("osgi.instance.area", ".")); //$NON-NLS-1$ //$NON-NLS-2$
		// A missing project still gets a location here; Eclipse gives null.
		return () -> name -> () -> new Path(new File(workspace, name).getAbsolutePath());
	}
}
