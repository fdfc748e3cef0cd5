/*
 * Supplies the localized interface text for the J-Link debug hardware settings through Eclipse's
 * NLS mechanism. When the class is first loaded, its static block fills each public static String
 * field from a properties bundle by matching keys to field names, and callers then read the fields
 * directly as plain strings.
 */
package com.st.stm32cube.ide.mcu.debug.jlink;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Resolved as a properties file named messages in this package, with locale variants chosen by
	 * the running locale.
	 */
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mcu.debug.jlink.messages"; //$NON-NLS-1$

	/**
	 * Each field name must equal a key in the bundle, or the field is left holding NLS's
	 * missing-message text.
	 */
	public static String JLinkDebugHardware_manual;
	public static String JLinkDebugHardware_auto;
	public static String JLinkDebugHardware_enableLiveExpression;
	public static String JLinkDebugHardware_verifyFlashDownload;
	public static String JLinkDebugHardware_initialSpeed;
	public static String JLinkDebugHardware_interface;
	public static String JLinkDebugHardware_jTagScanChain;
	public static String JLinkDebugHardware_position;
	public static String JLinkDebugHardware_deviceName;
	public static String JLinkDebugHardware_Enable;
	public static String JLinkDebugHardware_IRPre;
	public static String JLinkDebugHardware_browse;
	public static String JLinkDebugHardware_useJLinkScriptFile;
	public static String JLinkDebugHardware_searchProject;
	public static String JLinkDebugHardware_jLinkScriptFilesFoundInProject;
	public static String JLinkDebugHardware_misc;
	public static String JLinkDebugHardware_btnCheckBoxSerialNumber_text;
	public static String JLinkDebugHardware_TITLE_fileSelection;
	public static String JLinkDebugHardware_rtos;
	public static String JLinkDebugHardware_selectRtosVariant;
	public static String JLinkDebugHardware_kHz;
	public static String JLinkDebugHardware_SWV;
	public static String JLinkDebugHardware_PortNumber;
	public static String JLinkDebugHardware_TOOLTIP_IRPre;
	public static String JLinkDebugHardware_TOOLTIP_position;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
		super();
	}

}
