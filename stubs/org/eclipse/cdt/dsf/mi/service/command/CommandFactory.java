/*
 * Stand-in for CDT's MI command factory: the CLI "maintenance" command only.
 */
package org.eclipse.cdt.dsf.mi.service.command;

import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

public class CommandFactory {

	public ICommand<MIInfo> createCLIMaintenance(Object ctx, String option) {
		return () -> "maintenance " + option; //$NON-NLS-1$
	}
}
