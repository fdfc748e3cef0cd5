/*
 * Stand-in for CDT's managed build configuration: the project's build configuration,
 * whose options are read from the project's .cproject file.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IConfiguration {

	private final IProject project;

	public IConfiguration(IProject project) {
		this.project = project;
	}

	/**
	 * @return the value of the option whose superClass is given, null when the .cproject has none
	 */
	public String getOptionValue(String superClass) throws CoreException {
		File cproject = project.getLocation().append(".cproject").toFile(); //$NON-NLS-1$
		try {
			NodeList options = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cproject)
					.getElementsByTagName("option"); //$NON-NLS-1$
			for (int i = 0; i < options.getLength(); i++) {
				Element option = (Element) options.item(i);
				if (superClass.equals(option.getAttribute("superClass"))) //$NON-NLS-1$
					return option.getAttribute("value"); //$NON-NLS-1$
			}
			return null;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.managedbuilder.core", //$NON-NLS-1$
					"Cannot read " + cproject, e)); //$NON-NLS-1$
		}
	}
}
