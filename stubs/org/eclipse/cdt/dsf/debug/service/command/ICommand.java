/*
 * Stand-in for CDT DSF's debugger command, answered with a result of type V.
 */
package org.eclipse.cdt.dsf.debug.service.command;

public interface ICommand<V> {

	/** @return the command line sent to GDB */
	String constructCommand();
}
