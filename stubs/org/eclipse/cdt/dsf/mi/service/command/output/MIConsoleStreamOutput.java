/*
 * Stand-in for CDT's MI console stream record: a line GDB printed to its console.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIConsoleStreamOutput implements MIOOBRecord {

	private final String text;

	public MIConsoleStreamOutput(String text) {
		this.text = text;
	}

	public String getString() {
		return text;
	}
}
