/*
 * Stand-in for CDT's MI output: the out-of-band records of a GDB answer.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIOutput {

	private final MIOOBRecord[] records;

	public MIOutput(MIOOBRecord... records) {
		this.records = records;
	}

	public MIOOBRecord[] getMIOOBRecords() {
		return records;
	}
}
