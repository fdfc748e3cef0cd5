/*
 * Stand-in for CDT's MI out-of-band record of a GDB answer.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

public interface MIOOBRecord {
}
