/*
 * Checks JLinkDebugHardware without its panel. Each test builds a fresh temporary workspace with
 * an STM32F407VGTx project and applies setDefaults to that project's launch configuration. It then
 * changes attributes under the LAUNCH and JLINK prefixes and checks the result. The checks cover
 * the GDB server command line, the install and working folders, the GDB connect and reset
 * commands, SWV speed negotiation with a JLinkGdbServer probe, the supported targets, the restart
 * list, and the recorded analytics. TestProject sets JVM-wide system properties, so setUp resets
 * them for each test.
 */
package com.st.stm32cube.ide.mcu.debug.jlink;

import static com.st.stm32cube.ide.mcu.debug.jlink.TestProject.JLINK;
import static com.st.stm32cube.ide.mcu.debug.jlink.TestProject.LAUNCH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.LaunchConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.segger.jlink.JLinkGdbServer;
import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalytics;

class JLinkDebugHardwareTest {

	@TempDir
	Path tmp;
	TestProject project;
	LaunchConfiguration config;
	/**
	 * JUnit 5 makes a new test instance for each test method by default, so each test starts from
	 * a fresh JLinkDebugHardware.
	 */
	JLinkDebugHardware hardware = new JLinkDebugHardware();

	@BeforeEach
	void setUp() throws Exception {
		project = new TestProject(tmp, "STM32F407VGTx");
		config = project.config;
		// Every expected command line below starts from these defaults: port 2331, little endian,
		// 4000 speed, SWD, and verify on.
		hardware.setDefaults(config);
	}

	private String args() throws CoreException {
		// The arguments are joined with single spaces so that a whole command line can be compared
		// as one string, including the order of its options.
		return String.join(" ", hardware.getServerStartArguments(config));
	}

	@Test
	void defaultsGiveTheServerCommandLineOfTheProjectsMcu() throws Exception {
		assertEquals(project.jlink.resolve("JLinkGDBServerCLExe").toString(), hardware.getServerInstallLocation(config));
		assertEquals(project.jlink.toString(), hardware.getServerWorkingDir(config));
		// The device name is the project's MCU "STM32F407VGTx" without its trailing "Tx".
		assertEquals("-port 2331 -s -device STM32F407VG -endian little -speed 4000 -if swd -vd", args());
	}

	@Test
	void commandLineBranches() throws Exception {
		config.setAttribute(LAUNCH + "swd_mode", false);
		// Turning SWD mode off drops "-if swd" and adds no JTAG interface option.
		assertEquals("-port 2331 -s -device STM32F407VG -endian little -speed 4000 -vd", args());
		config.setAttribute(JLINK + "scan_chain_auto", false);
		config.setAttribute(JLINK + "scan_chain_irpre", 5);
		config.setAttribute(JLINK + "scan_chain_pos", 1);
		config.setAttribute(JLINK + "jlink_script_used", true);
		config.setAttribute(JLINK + "jlink_script_path", "/p/board.jlinkscript");
		config.setAttribute(JLINK + "jlink_check_serial_number", true);
		// The serial number is typed with blanks, and the expected "-select USB=123456" shows that
		// the blanks are removed.
		config.setAttribute(JLINK + "jlink_txt_serial_number", "12 34 56");
		config.setAttribute(LAUNCH + "verify_flash_download", false);
		// With the scan chain set by hand, IR-pre 5 and position 1 become "-jtagconf 5,1", and
		// turning verify off turns "-vd" into "-novd".
		assertEquals("-port 2331 -s -device STM32F407VG -endian little -speed 4000 -jtagconf 5,1"
				+ " -jlinkscriptfile /p/board.jlinkscript -select USB=123456 -novd", args());

		config.setAttribute(LAUNCH + "swd_mode", true);
		config.setAttribute(LAUNCH + "enable_swv", true);
		// An empty serial number and an unused script drop their options. Enabling SWV in SWD mode
		// adds "-swoport 2332" right after "-if swd".
		config.setAttribute(JLINK + "jlink_txt_serial_number", "");
		config.setAttribute(JLINK + "jlink_script_used", false);
		assertTrue(args().endsWith("-if swd -swoport 2332 -novd"), args());
	}

	@Test
	void installLocationComesFromTheSetting() {
		// A blank J-Link location must make both getters throw. The next setUp builds a new
		// TestProject, which restores the property, so the blank value does not leak into later
		// tests.
		System.setProperty("jlink.location", " ");
		assertThrows(CoreException.class, () -> hardware.getServerInstallLocation(config));
		assertThrows(CoreException.class, () -> hardware.getServerWorkingDir(config));
	}

	@Test
	void gdbConnectAndResetCommands() throws Exception {
		List<String> commands = new ArrayList<>();
		hardware.doRemote("localhost:2331", commands);
		hardware.doReset(config, commands);
		// The default strategy "type_0_normal" gives one "monitor reset" that ends with the
		// platform line separator, after the "target remote" line.
		assertEquals(List.of("target remote localhost:2331", "monitor reset" + System.lineSeparator()), commands);

		commands.clear();
		config.setAttribute(JLINK + "reset_strategy", "no_reset");
		hardware.doReset(config, commands);
		config.setAttribute(JLINK + "reset_strategy", "unknown");
		hardware.doReset(config, commands);
		// "no_reset" and an unknown strategy both add no command.
		assertEquals(List.of(), commands);
		hardware.doReset(commands);
		hardware.doSystemResetAndHalt(commands);
		// The configuration-free doReset also ends its command with a line separator, while
		// doSystemResetAndHalt gives a bare "monitor reset".
		assertEquals(List.of("monitor reset" + System.lineSeparator(), "monitor reset"), commands);
	}

	private String swv(JLinkGdbServer probe) throws CoreException {
		config.setAttribute(LAUNCH + "swv_trace_hclk", "72000000");
		List<String> result = new ArrayList<>();
		// The Runnable::run executors run the monitor's completion on the calling thread. The
		// probe also calls done() inside queueCommand, so the status is in result before
		// createSWVsession returns; if the monitor never completes, get(0) throws.
		hardware.createSWVsession(config, probe, new DsfSession(Runnable::run), new RequestMonitor(Runnable::run, null) {
			@Override
			protected void handleCompleted() {
				result.add(getStatus().isOK() ? "OK" : getStatus().getMessage());
			}
		});
		return result.get(0);
	}

	@Test
	void swvSpeedIsNegotiatedAndSwoStarted() throws Exception {
		JLinkGdbServer probe = new JLinkGdbServer(60_000_000L, 4);
		// This probe accepts only 60 MHz / n with n of 4 or more, so the speeds it can offer are
		// 15 MHz, 12 MHz, 10 MHz and lower.
		assertEquals("OK", swv(probe));
		// 15 MHz is too far from 72 MHz / 5: 12 MHz (72 MHz / 6) is the highest
		assertEquals(12_000_000, probe.getSwoSpeed());

		config.setAttribute(LAUNCH + "limit_swo_clock.enabled", true);
		config.setAttribute(LAUNCH + "limit_swo_clock.value", "5100000");
		assertEquals("OK", swv(probe));
		// Under the 5.1 MHz limit, 60 MHz / 11 (about 5.45 MHz) is too fast, so 60 MHz / 12 = 5
		// MHz is the highest probe speed left.
		assertEquals(5_000_000, probe.getSwoSpeed());

		config.setAttribute(LAUNCH + "limit_swo_clock.value", "100");
		// A 100 Hz limit ends with the status message through the monitor, not with an exception.
		// A fresh probe is used so that its speed starts at 0.
		assertEquals("Unable to find a valid SWO frequency.", swv(new JLinkGdbServer(60_000_000L, 4)));

		// A probe built without SWO answers neither SWO packet, and that gives this status.
		assertEquals("Target does not support SWV", swv(new JLinkGdbServer()));

		config.setAttribute(LAUNCH + "limit_swo_clock.value", "");
		// An empty limit value makes createSWVsession throw instead of reporting through the
		// monitor.
		assertThrows(CoreException.class, () -> swv(probe));
	}

	@Test
	void targetSupport() {
		assertFalse(hardware.isDebugTargetSupported("STM32VLDISCOVERY", "STM32F100RBTx"));
		assertFalse(hardware.isDebugTargetSupported(null, "STM32L552ZETxQ"));
		assertFalse(hardware.isDebugTargetSupported(null, "STM32MP157CACx"));
		assertFalse(hardware.isDebugTargetSupported(null, "STM32H745ZITx"));
		assertTrue(hardware.isDebugTargetSupported(null, "STM32H743ZITx"));
		assertTrue(hardware.isDebugTargetSupported("NUCLEO-F401RE", "STM32F407VGTx"));
	}

	@Test
	void restartListIsWrittenNewAndKeptWhenExisting() throws Exception {
		String attribute = hardware.getRestartConfigurationsAttributName();
		hardware.doRestartInit(config);
		String created = config.getAttribute(attribute, "");
		// An empty attribute gets the default list, whose JSON holds the "Type 0: Normal" entry.
		assertTrue(created.contains("Type 0: Normal"), created);

		String existing = "{\"items\":[{\"name\":\"My restart\",\"custom\":true,\"resetStrategy\":\"None\"}]}";
		config.setAttribute(attribute, existing);
		hardware.doRestartInit(config);
		// A list that parses is kept exactly as it was written, custom entries included.
		assertEquals(existing, config.getAttribute(attribute, ""));

		config.setAttribute(attribute, "{not json");
		hardware.doRestartInit(config);
		// Text that is not JSON is replaced by the same default list that was written for the
		// empty attribute.
		assertEquals(created, config.getAttribute(attribute, ""));
	}

	@Test
	void analyticsForTheEnabledOptions() {
		config.setAttribute(LAUNCH + "enable_swv", true);
		config.setAttribute(JLINK + "jlink_script_used", true);
		config.setAttribute(JLINK + "reset_strategy", "no_reset");
		// RECORDED is a static list shared by every caller, so it is cleared before each
		// logAnalytics call to compare only that call's entries.
		MCUAnalytics.RECORDED.clear();
		hardware.logAnalytics(config);
		// The live-expression event appears without being set, so it is on by default. The order
		// of the entries is fixed by logAnalytics.
		assertEquals(List.of("CubeIDE_dbg_enableLiveExpression", "CubeIDE_dbg_enableSWV", "CubeIDE_OpenOCD_enableUserScript",
				"CubeIDE_debugInterface=swd", "CubeIDE_debugResetMode=no_reset"), MCUAnalytics.RECORDED);

		config.setAttribute(LAUNCH + "enable_live_expr", false);
		config.setAttribute(LAUNCH + "enable_swv", false);
		config.setAttribute(JLINK + "jlink_script_used", false);
		config.setAttribute(LAUNCH + "swd_mode", false);
		config.setAttribute(JLINK + "reset_strategy", "");
		MCUAnalytics.RECORDED.clear();
		hardware.logAnalytics(config);
		// With every option off and an empty reset strategy, only the debug interface is recorded;
		// an empty strategy adds no reset-mode entry.
		assertEquals(List.of("CubeIDE_debugInterface=jtag"), MCUAnalytics.RECORDED);
	}
}
