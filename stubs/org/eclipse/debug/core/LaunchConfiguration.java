/*
 * Stand-in for the running Eclipse IDE's launch configuration: a map of attributes.
 * A working copy made by getWorkingCopy() writes its attributes back on doSave().
 */
package org.eclipse.debug.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LaunchConfiguration implements ILaunchConfigurationWorkingCopy {

	private final Map<String, Object> attributes = new HashMap<>();
	private final LaunchConfiguration original;

	public LaunchConfiguration() {
		this(null);
	}

	private LaunchConfiguration(LaunchConfiguration original) {
		this.original = original;
		if (original != null)
			attributes.putAll(original.attributes);
	}

	private <T> T get(String attributeName, T defaultValue, Class<T> type) throws CoreException {
		Object value = attributes.get(attributeName);
		if (value == null)
			return defaultValue;
		if (!type.isInstance(value))
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.debug.core", //$NON-NLS-1$
					"Attribute " + attributeName + " is not a " + type.getSimpleName())); //$NON-NLS-1$ //$NON-NLS-2$
		return type.cast(value);
	}

	@Override
	public String getAttribute(String attributeName, String defaultValue) throws CoreException {
		return get(attributeName, defaultValue, String.class);
	}

	@Override
	public int getAttribute(String attributeName, int defaultValue) throws CoreException {
		return get(attributeName, defaultValue, Integer.class);
	}

	@Override
	public boolean getAttribute(String attributeName, boolean defaultValue) throws CoreException {
		return get(attributeName, defaultValue, Boolean.class);
	}

	@Override
	public Map<String, Object> getAttributes() {
		return new HashMap<>(attributes);
	}

	@Override
	public ILaunchConfigurationWorkingCopy getWorkingCopy() {
		return new LaunchConfiguration(this);
	}

	@Override
	public void setAttribute(String attributeName, String value) {
		attributes.put(attributeName, value);
	}

	@Override
	public void setAttribute(String attributeName, int value) {
		attributes.put(attributeName, value);
	}

	@Override
	public void setAttribute(String attributeName, boolean value) {
		attributes.put(attributeName, value);
	}

	/**
	 * Eclipse's doSave persists the configuration to its launch file; this stub writes nothing to
	 * disk, only replacing the attributes of the configuration the copy came from, and a
	 * configuration made with the public constructor just returns itself.
	 */
	@Override
	public ILaunchConfiguration doSave() {
		if (original == null)
			return this;
		original.attributes.clear();
		original.attributes.putAll(attributes);
		return original;
	}
}
