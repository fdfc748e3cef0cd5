/*
 * Stand-in for STM32CubeIDE's usage analytics: records the events and data it is given
 * and prints them; nothing is sent anywhere.
 */
package com.st.stm32cube.ide.mcu.analytics.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

public final class MCUAnalytics {

	/** What was registered, one "name" or "name=data" entry each. */
	public static final List<String> RECORDED = new ArrayList<>();

	private MCUAnalytics() {
	}

	public static void registerEvent(IProject project, String event) {
		record(event);
	}

	public static void registerData(IProject project, String name, String data) {
		record(name + "=" + data); //$NON-NLS-1$
	}

	private static void record(String entry) {
		RECORDED.add(entry);
		System.out.println("analytics: " + entry); //$NON-NLS-1$
	}
}
