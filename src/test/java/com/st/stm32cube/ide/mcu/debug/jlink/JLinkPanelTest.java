/*
 * Drives the J-Link panel that DebuggerTab builds in a real SWT shell, and checks that its widgets
 * write to the launch configuration. Each test creates the same STM32F407VGTx project as the
 * hardware tests, applies defaults, and builds the panel; the shell is disposed afterwards.
 * Private widgets of JLinkDebugHardware are reached by field name through reflection and clicked
 * by firing Selection events. Modal dialogs are handled with Display timers that run inside the
 * dialog's own event loop.
 */
package com.st.stm32cube.ide.mcu.debug.jlink;

import static com.st.stm32cube.ide.mcu.debug.jlink.TestProject.JLINK;
import static com.st.stm32cube.ide.mcu.debug.jlink.TestProject.LAUNCH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.debug.core.LaunchConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.dialogs.ListDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.stm32cube.ide.mcu.debug.launch.device.ClockSettingsWidget;
import com.st.stm32cube.ide.mcu.debug.launch.ui.DebuggerTab;

/** The J-Link panel in the stand-in Debugger tab, under Xvfb. */
class JLinkPanelTest {

	@TempDir
	Path tmp;
	TestProject project;
	LaunchConfiguration config;
	JLinkDebugHardware hardware = new JLinkDebugHardware();
	Shell shell;

	@BeforeEach
	void setUp() throws Exception {
		project = new TestProject(tmp, "STM32F407VGTx");
		config = project.config;
		hardware.setDefaults(config);
		shell = new Shell(Display.getDefault());
		// createControl builds the panel inside the shell for this hardware and configuration. The
		// tests show that edits in the panel reach config directly, with no explicit apply.
		new DebuggerTab(hardware, config).createControl(shell);
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	@SuppressWarnings("unchecked")
	private <T> T widget(String name) throws Exception {
		// The field names must match JLinkDebugHardware's private fields exactly; a renamed field
		// makes getDeclaredField throw NoSuchFieldException.
		Field field = JLinkDebugHardware.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(hardware);
	}

	private static void select(Widget widget) {
		// notifyListeners fires only the event and does not change a button's state, so check
		// boxes and radio buttons are toggled first. A combo's index must be set by the caller
		// before this runs.
		if (widget instanceof Button)
			((Button) widget).setSelection(!((Button) widget).getSelection());
		widget.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void editsAreWrittenToTheConfiguration() throws Exception {
		assertEquals("type_0_normal", config.getAttribute(JLINK + "reset_strategy", ""));
		assertEquals("0", config.getAttribute(LAUNCH + "access_port_id", ""));
		// setDefaults fills these from the project: the device is the MCU name without "Tx".
		assertEquals("STM32F407VG", config.getAttribute(JLINK + "device", ""));

		Combo reset = widget("comboResetStrategy");
		// Index 0 of the reset combo is "no_reset".
		reset.select(0);
		select(reset);
		assertEquals("no_reset", config.getAttribute(JLINK + "reset_strategy", ""));

		select(widget("btnCheckBoxSerialNumber"));
		// setText fires the Modify listener, so the text is stored as typed, blanks included, and
		// the check box state is stored too.
		this.<Text>widget("txtSerialNumber").setText("123 456");
		assertEquals("123 456", config.getAttribute(JLINK + "jlink_txt_serial_number", ""));
		assertTrue(config.getAttribute(JLINK + "jlink_check_serial_number", false));

		select(widget("btnRtosEnabled"));
		assertEquals(1, config.getAttribute(JLINK + "rtos_implementation", 0));
		select(widget("btnRtosCubeIde"));
		select(widget("btnRtosJlinkNative"));
		// Enabling RTOS gives implementation 1, and choosing the J-Link native one after the
		// CubeIDE one gives 2.
		assertEquals(2, config.getAttribute(JLINK + "rtos_implementation", 0));
		assertTrue(config.getAttribute("com.st.stm32cube.ide.mcu.debug.jlinkenable_rtos", false));
		String args = String.join(" ", hardware.getServerStartArguments(config));
		// The "-rtos" option names the FreeRTOS plug-in file under the J-Link GDBServer folder.
		assertTrue(args.endsWith("-select USB=123456 -vd -rtos " + project.rtosPlugin()), args);

		// compatibility: an RTOS chosen before the implementation setting existed
		LaunchConfiguration old = new LaunchConfiguration();
		old.setAttribute(JLINK + "selected_rtos", "RTOSPlugin_FreeRTOS");
		// Only the old "selected_rtos" name is set, yet it still resolves to the plug-in file.
		assertTrue(String.join(" ", hardware.getServerStartArguments(old)).endsWith("-rtos " + project.rtosPlugin()));
		// a configuration without endian or speed gets the defaults, also once the panel applied it
		assertTrue(String.join(" ", hardware.getServerStartArguments(old)).contains("-endian little -speed 4000 "));
		hardware.initializeFrom(old);
		hardware.performApply(old);
		// Loading the configuration into the panel and applying it back must not store anything
		// that loses these default values.
		assertTrue(String.join(" ", hardware.getServerStartArguments(old)).contains("-endian little -speed 4000 "));
	}

	@Test
	void swvIsOfferedInSwdModeForCoresWithSwoOnly() throws Exception {
		Button swv = widget("btnEnableSwv");
		assertTrue(swv.getEnabled());
		select(swv);
		select(widget("swdModeBtn"));
		select(widget("jtagModeBtn"));
		// Switching to JTAG disables the SWV check box and its port label, and stores SWD mode as
		// false.
		assertFalse(swv.getEnabled());
		assertFalse(this.<Control>widget("lblSwvPortNumber").getEnabled());
		assertFalse(config.getAttribute(LAUNCH + "swd_mode", true));
		// reopened in JTAG mode: the SWV settings stay disabled, and the JTAG listener is not added twice
		hardware.initializeFrom(config);
		assertFalse(this.<Control>widget("txtSwvPort").getEnabled());
		// Exactly one Selection listener must remain on the JTAG button after initializeFrom has
		// run again.
		assertEquals(1, this.<Button>widget("jtagModeBtn").getListeners(SWT.Selection).length);

		// A second project in a subfolder; its constructor also resets the JVM-wide J-Link
		// location to its own folder.
		TestProject l0 = new TestProject(tmp.resolve("l0"), "STM32L073RZTx");
		hardware.setDefaults(l0.config);
		l0.config.setAttribute(LAUNCH + "enable_swv", true);
		hardware.initializeFrom(l0.config);
		assertFalse(swv.getEnabled());
		// For this MCU, SWV stays disabled and unselected even though its configuration enables
		// it.
		assertFalse(swv.getSelection());
	}

	@Test
	void swoClockLimitIsChecked() throws Exception {
		ClockSettingsWidget clock = widget("clockSettings");
		assertEquals(Optional.empty(), hardware.getConfigurationErrorMsg(config));
		// The error message follows the value typed into the clock settings: a blank value is
		// missing, "0" is invalid, and 2000000 passes.
		clock.setMaxSwoClock(" ", true);
		assertEquals(Optional.of("Missing SWO clock limit"), hardware.getConfigurationErrorMsg(config));
		clock.setMaxSwoClock("0", true);
		assertEquals(Optional.of("Invalid SWO clock limit"), hardware.getConfigurationErrorMsg(config));
		clock.setMaxSwoClock("2000000", true);
		assertEquals(Optional.empty(), hardware.getConfigurationErrorMsg(config));
	}

	@Test
	void remoteConnectionDisablesServerOnlyControls() throws Exception {
		// This relies on DebuggerTab creating the auto-start check box as the shell's first child.
		Button autoStart = (Button) shell.getChildren()[0];
		select(autoStart);
		assertTrue(hardware.isRemoteConnectionMode());
		for (String name : List.of("btnCheckBoxSerialNumber", "btnVerifyFlashDownload", "btnUseJlinkScript", "initSpeed",
				"swdModeBtn", "jtagModeBtn", "txtDeviceName", "btnRtosJlinkNative"))
			assertFalse(this.<Control>widget(name).getEnabled(), name);
		select(autoStart);
		assertFalse(hardware.isRemoteConnectionMode());
		// Turning auto-start back on re-enables the server controls.
		assertTrue(this.<Control>widget("initSpeed").getEnabled());
	}

	@Test
	void scriptIsChosenFromTheProjectsJLinkScriptsOrBrowsed() throws Exception {
		select(widget("btnUseJlinkScript"));
		List<String> listed = new ArrayList<>();
		// OK on the empty list of a project without scripts
		searchProject(listed);
		assertEquals(List.of(), listed);
		assertEquals("", config.getAttribute(JLINK + "jlink_script_path", "-"));

		Files.createDirectories(project.project.resolve("sub"));
		Path script = Files.createFile(project.project.resolve("sub/Board.JLinkScript"));
		Files.createFile(project.project.resolve("board.txt"));
		searchProject(listed);
		// Only files with the .JLinkScript ending are listed, found also in subfolders; board.txt
		// is ignored.
		assertEquals(List.of("Board.JLinkScript"), listed);
		// The stored path is the absolute path of the chosen file, and choosing a script also
		// marks the script as used.
		assertEquals(script.toString(), config.getAttribute(JLINK + "jlink_script_path", ""));
		assertTrue(config.getAttribute(JLINK + "jlink_script_used", false));

		// Browse opens the file dialog (closed here by Escape) also without a J-Link folder
		System.setProperty("jlink.location", " ");
		this.<Text>widget("textScriptPath").setText("");
		Display display = shell.getDisplay();
		// The native file dialog is not an SWT shell that can be searched, so this runnable posts
		// Escape key-down and key-up every 500 ms until it is cancelled.
		Runnable escape = new Runnable() {
			@Override
			public void run() {
				for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
					Event key = new Event();
					key.type = type;
					key.keyCode = SWT.ESC;
					display.post(key);
				}
				display.timerExec(500, this);
			}
		};
		display.timerExec(500, escape);
		select(widget("btnBrowse"));
		// A timerExec time of -1 cancels the pending Escape timer once the dialog has returned.
		display.timerExec(-1, escape);
		// A cancelled dialog leaves the path empty.
		assertEquals("", config.getAttribute(JLINK + "jlink_script_path", "-"));
	}

	private void searchProject(List<String> listed) throws Exception {
		// The search opens a modal ListDialog that blocks in its own event loop, so this one-shot
		// timer runs inside that loop. It finds the dialog by its shell data, records the item
		// texts, selects the first item, and presses OK.
		shell.getDisplay().timerExec(500, () -> {
			for (Shell dialog : shell.getDisplay().getShells()) {
				if (dialog.getData() instanceof ListDialog) {
					Table table = ((ListDialog) dialog.getData()).getTableViewer().getTable();
					for (TableItem item : table.getItems())
						listed.add(item.getText());
					table.select(0);
					select(find(dialog, "OK"));
				}
			}
		});
		select(widget("btnSearchProject"));
	}

	/**
	 * Depth-first search of the widget tree for a button with exactly this text; it returns null
	 * when none is found.
	 */
	private static Button find(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText()))
				return (Button) child;
			Button found = child instanceof Composite ? find((Composite) child, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
