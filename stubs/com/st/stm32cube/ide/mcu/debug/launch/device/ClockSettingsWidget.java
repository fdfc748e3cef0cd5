/*
 * Stand-in for STM32CubeIDE's SWV clock settings: the core clock (Hz), a "Limit SWO clock"
 * check and the maximum SWO clock (Hz). An edit asks the Debugger tab to update.
 */
package com.st.stm32cube.ide.mcu.debug.launch.device;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;

public class ClockSettingsWidget extends Composite {

	private final Text txtCoreClock;
	private final Button btnLimitSwoClock;
	private final Text txtMaxSwoClock;

	public ClockSettingsWidget(Composite parent, int style, IDebuggerTab debuggerTab) {
		super(parent, style);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this);
		new Label(this, SWT.NONE).setText("Core Clock (Hz):"); //$NON-NLS-1$
		txtCoreClock = new Text(this, SWT.BORDER);
		btnLimitSwoClock = new Button(this, SWT.CHECK);
		btnLimitSwoClock.setText("Limit SWO clock (Hz):"); //$NON-NLS-1$
		txtMaxSwoClock = new Text(this, SWT.BORDER);
		GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).applyTo(txtCoreClock);
		GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).applyTo(txtMaxSwoClock);
		txtCoreClock.addModifyListener(e -> debuggerTab.updateLaunchConfigurationDialog());
		txtMaxSwoClock.addModifyListener(e -> debuggerTab.updateLaunchConfigurationDialog());
		btnLimitSwoClock.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtMaxSwoClock.setEnabled(getEnabled() && isSwoClockLimited());
				debuggerTab.updateLaunchConfigurationDialog();
			}
		});
	}

	public String getCoreClock() {
		return txtCoreClock.getText();
	}

	public void setCoreClock(String coreClock) {
		txtCoreClock.setText(coreClock);
	}

	public boolean isSwoClockLimited() {
		return btnLimitSwoClock.getSelection();
	}

	public String getMaxSwoClock() {
		return txtMaxSwoClock.getText();
	}

	public void setMaxSwoClock(String maxSwoClock, boolean limited) {
		btnLimitSwoClock.setSelection(limited);
		txtMaxSwoClock.setText(maxSwoClock);
		txtMaxSwoClock.setEnabled(getEnabled() && limited);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Control child : getChildren())
			child.setEnabled(enabled);
		txtMaxSwoClock.setEnabled(enabled && isSwoClockLimited());
	}
}
