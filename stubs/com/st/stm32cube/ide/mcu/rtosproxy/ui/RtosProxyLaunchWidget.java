/*
 * Stand-in for STM32CubeIDE's RTOS Proxy settings: the RTOS driver, kept in its own
 * launch attribute; an edit calls the change listener.
 */
package com.st.stm32cube.ide.mcu.rtosproxy.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class RtosProxyLaunchWidget extends Composite {

	public static final String ATTR_DRIVER = "com.st.stm32cube.ide.mcu.rtosproxy.driver"; //$NON-NLS-1$

	private final Combo comboDriver;
	private Runnable attributeChangedListener;

	public RtosProxyLaunchWidget(Composite parent, int style) {
		super(parent, style);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(this);
		new Label(this, SWT.NONE).setText("Driver:"); //$NON-NLS-1$
		comboDriver = new Combo(this, SWT.READ_ONLY);
		comboDriver.setItems("threadx", "freertos"); //$NON-NLS-1$ //$NON-NLS-2$
		comboDriver.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (attributeChangedListener != null)
					attributeChangedListener.run();
			}
		});
	}

	public void setAttributeChangedListener(Runnable listener) {
		attributeChangedListener = listener;
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			comboDriver.setText(configuration.getAttribute(ATTR_DRIVER, "threadx")); //$NON-NLS-1$
		} catch (CoreException e) {
			comboDriver.select(0);
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(ATTR_DRIVER, comboDriver.getText());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Control child : getChildren())
			child.setEnabled(enabled);
	}
}
