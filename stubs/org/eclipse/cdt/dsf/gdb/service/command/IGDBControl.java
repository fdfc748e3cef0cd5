/*
 * Stand-in for CDT's GDB command control: queues commands to GDB and gives their
 * answers to the request monitor.
 */
package org.eclipse.cdt.dsf.gdb.service.command;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;

public interface IGDBControl {

	default CommandFactory getCommandFactory() {
		return new CommandFactory();
	}

	/** @return the context the commands are sent in */
	Object getContext();

	<V> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm);
}
