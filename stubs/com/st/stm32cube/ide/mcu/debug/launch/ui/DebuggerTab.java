/*
 * Stand-in for STM32CubeIDE's Debugger tab: holds the launch configuration working copy,
 * an "Autostart local GDB server" check, the probe's panel and the error line. Each edit
 * is applied to the configuration through the probe's performApply.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.st.stm32cube.ide.mcu.debug.launch.device.AbstractDebugHardware;

public class DebuggerTab implements IDebuggerTab {

	private final AbstractDebugHardware hardware;
	private final ILaunchConfigurationWorkingCopy configuration;
	private boolean performPageUpdate = true;
	private Button btnAutoStart;
	private Label lblError;

	public DebuggerTab(AbstractDebugHardware hardware, ILaunchConfigurationWorkingCopy configuration) {
		this.hardware = hardware;
		this.configuration = configuration;
	}

	public void createControl(Composite parent) {
		GridLayoutFactory.swtDefaults().applyTo(parent);
		btnAutoStart = new Button(parent, SWT.CHECK);
		btnAutoStart.setText("Autostart local GDB server"); //$NON-NLS-1$
		btnAutoStart.setSelection(hardware.getAutoStartDefault());
		btnAutoStart.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				hardware.connectionModeChanged(btnAutoStart.getSelection());
				updateLaunchConfigurationDialog();
			}
		});
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayoutFactory.swtDefaults().applyTo(panel);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(panel);
		lblError = new Label(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(lblError);
		hardware.createControl(panel, this);
		hardware.initializeFrom(configuration);
		hardware.initGUI();
	}

	@Override
	public void setPerformPageUpdate(boolean performPageUpdate) {
		this.performPageUpdate = performPageUpdate;
	}

	@Override
	public void updateLaunchConfigurationDialog() {
		if (!performPageUpdate)
			return;
		hardware.performApply(configuration);
		lblError.setText(hardware.getConfigurationErrorMsg(configuration).orElse("")); //$NON-NLS-1$
	}
}
