/*
 * Builds the files and settings that the J-Link tests read. It creates a workspace folder holding
 * project "prj", whose .cproject gives the target MCU, and a J-Link folder with a FreeRTOS RTOS
 * plug-in file. It points the JVM-wide workspace and J-Link location properties at them and names
 * the project in a fresh launch configuration. Because those properties are global, the most
 * recently constructed instance decides which folders every later call sees.
 */
package com.st.stm32cube.ide.mcu.debug.jlink;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.debug.core.LaunchConfiguration;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;

/** A workspace with project "prj" for a target MCU, a J-Link folder, and the project's launch configuration. */
final class TestProject {

	/**
	 * Prefixes that tests join with attribute names to form launch configuration keys, such as
	 * LAUNCH + "swd_mode".
	 */
	static final String LAUNCH = "com.st.stm32cube.ide.mcu.debug.launch.";
	static final String JLINK = "com.st.stm32cube.ide.mcu.debug.jlink.";

	final Path project;
	final Path jlink;
	final LaunchConfiguration config = new LaunchConfiguration();

	TestProject(Path tmp, String mcu) throws IOException {
		project = Files.createDirectories(tmp.resolve("ws/prj"));
		// The code under test takes the MCU from this target_mcu option value.
		Files.writeString(project.resolve(".cproject"), "<cproject><option superClass=\"com.st.stm32cube.ide.mcu.gnu."
				+ "managedbuild.option.target_mcu\" value=\"" + mcu + "\"/></cproject>");
		jlink = tmp.resolve("jlink");
		Files.createDirectories(jlink.resolve("GDBServer"));
		// An empty file is enough for the tests; only its path is compared, through rtosPlugin.
		Files.createFile(jlink.resolve("GDBServer/RTOSPlugin_FreeRTOS.so"));
		System.setProperty("osgi.instance.area", tmp.resolve("ws").toString());
		System.setProperty("jlink.location", jlink.toString());
		// The project name ties the configuration to "prj" under the workspace set above.
		config.setAttribute(MCUDebugPlugin.PROJECT_ATTR, "prj");
	}

	String rtosPlugin() {
		return jlink.resolve("GDBServer/RTOSPlugin_FreeRTOS.so").toString();
	}
}
