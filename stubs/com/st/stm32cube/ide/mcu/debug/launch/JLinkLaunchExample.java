/*
 * The start: plays STM32CubeIDE's part around JLinkDebugHardware. Takes a project folder
 * (its .cproject names the target MCU; the workspace is its parent folder), opens the
 * Debugger tab with the J-Link panel, and when the window closes does the launch: prints
 * the GDB server command line and the GDB commands, and starts SWV against the J-Link
 * stand-in when SWV is enabled.
 */
package com.st.stm32cube.ide.mcu.debug.launch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.LaunchConfiguration;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.segger.jlink.JLinkGdbServer;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.jlink.JLinkDebugHardware;
import com.st.stm32cube.ide.mcu.debug.launch.ui.DebuggerTab;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;

public final class JLinkLaunchExample {

	private JLinkLaunchExample() {
	}

	public static void main(String[] args) {
		if (args.length != 1) {
			System.err.println("usage: JLinkLaunchExample <project folder>"); //$NON-NLS-1$
			System.exit(2);
		}
		File project = new File(args[0]).getAbsoluteFile();
		System.setProperty("osgi.instance.area", project.getParent()); //$NON-NLS-1$
		LaunchConfiguration config = new LaunchConfiguration();
		config.setAttribute(MCUDebugPlugin.PROJECT_ATTR, project.getName());
		JLinkDebugHardware hardware = new JLinkDebugHardware();
		try {
			String mcuName = MCUDebugPlugin.getConfigFromDebugLaunch(config).getOptionValue(TargetHelper.TARGET_MCU_OPTION);
			if (mcuName == null || !hardware.isDebugTargetSupported(null, mcuName)) {
				System.err.println("J-Link does not support the target MCU of " + project + ": " + mcuName); //$NON-NLS-1$ //$NON-NLS-2$
				System.exit(1);
			}
			hardware.setDefaults(config);

			Display display = new Display();
			Shell shell = new Shell(display);
			shell.setText("Debugger - J-Link - " + project.getName()); //$NON-NLS-1$
			new DebuggerTab(hardware, config).createControl(shell);
			shell.pack();
			shell.open();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
			display.dispose();

			System.out.println("GDB server: " + hardware.getServerInstallLocation(config) + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ String.join(" ", hardware.getServerStartArguments(config))); //$NON-NLS-1$
			System.out.println("GDB server working folder: " + hardware.getServerWorkingDir(config)); //$NON-NLS-1$
			List<String> commands = new ArrayList<>();
			hardware.doRemote("localhost:" + config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 0), //$NON-NLS-1$ //$NON-NLS-2$
					commands);
			hardware.doReset(config, commands);
			commands.forEach(cmd -> System.out.println("GDB: " + cmd.trim())); //$NON-NLS-1$
			hardware.doRestartInit(config);
			hardware.logAnalytics(config);
			if (config.getAttribute("com.st.stm32cube.ide.mcu.debug.launch.enable_swv", false)) { //$NON-NLS-1$
				JLinkGdbServer probe = new JLinkGdbServer(60_000_000L, 4);
				hardware.createSWVsession(config, probe, new DsfSession(Runnable::run),
						new RequestMonitor(Runnable::run, null) {
							@Override
							protected void handleCompleted() {
								System.out.println(getStatus().isOK() ? "SWO clock: " + probe.getSwoSpeed() + " Hz" //$NON-NLS-1$ //$NON-NLS-2$
										: "SWV: " + getStatus().getMessage()); //$NON-NLS-1$
							}
						});
			}
		} catch (CoreException e) {
			System.err.println(e.getMessage() + (e.getCause() == null ? "" : ": " + e.getCause().getMessage())); //$NON-NLS-1$ //$NON-NLS-2$
			System.exit(1);
		}
	}
}
