/*
 * Stand-in for the J-Link GDB server and its probe (a device, not rebuilt): answers the
 * SEGGER SWO maintenance packets as a probe whose SWO sampling runs at baseFreq / n,
 * n >= minDiv. A probe made without SWO answers neither packet.
 */
package com.segger.jlink;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.mi.service.command.output.MIConsoleStreamOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;

public class JLinkGdbServer implements IGDBControl {

	private static final Pattern START = Pattern.compile("maintenance packet qSeggerSWO:start:0:([0-9a-fA-F]+)"); //$NON-NLS-1$

	private final long baseFreq;
	private final int minDiv;
	private int swoSpeed;

	/** A probe without SWO. */
	public JLinkGdbServer() {
		this(0, 0);
	}

	public JLinkGdbServer(long baseFreq, int minDiv) {
		this.baseFreq = baseFreq;
		this.minDiv = minDiv;
	}

	/** @return the SWO speed (Hz) that SWO was started at, 0 when not started */
	public int getSwoSpeed() {
		return swoSpeed;
	}

	@Override
	public Object getContext() {
		return this;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <V> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm) {
		// Completes the monitor immediately inside the call, unlike CDT's GDB control, which
		// completes it later when GDB replies.
		rm.setData((V) new MIInfo(new MIOutput(answer(command.constructCommand()))));
		rm.done();
	}

	private MIOOBRecord[] answer(String command) {
		if (baseFreq == 0)
			return new MIOOBRecord[0];
		if (command.equals("maintenance packet qSeggerSWO:GetSpeedInfo:0")) //$NON-NLS-1$
			return received(Long.toHexString(baseFreq) + "," + Integer.toHexString(minDiv)); //$NON-NLS-1$
		Matcher start = START.matcher(command);
		if (!start.matches())
			return new MIOOBRecord[0];
		long speed = Long.parseLong(start.group(1), 16);
		long n = speed == 0 ? 0 : Math.round((double) baseFreq / speed);
		if (n < Math.max(minDiv, 1) || baseFreq / n != speed)
			return received("E01"); //$NON-NLS-1$
		swoSpeed = (int) speed;
		return received("OK"); //$NON-NLS-1$
	}

	private static MIOOBRecord[] received(String reply) {
		return new MIOOBRecord[] { new MIConsoleStreamOutput("received: \"" + reply + "\"\n") }; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
