/*
 * Stand-in for CDT DSF's RequestMonitor (CDT is not served by any registry): the end of an
 * asynchronous request. done() runs handleCompleted() on the executor, which by default
 * hands the status on to the parent monitor.
 */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RequestMonitor {

	private final Executor executor;
	private final RequestMonitor parentRequestMonitor;
	private IStatus status = Status.OK_STATUS;

	public RequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
		this.executor = executor;
		this.parentRequestMonitor = parentRequestMonitor;
	}

	public IStatus getStatus() {
		return status;
	}

	public void done(IStatus status) {
		this.status = status;
		done();
	}

	public void done() {
		// A second done() reruns handleCompleted here; CDT's throws IllegalStateException.
		executor.execute(this::handleCompleted);
	}

	protected void handleCompleted() {
		if (parentRequestMonitor != null)
			parentRequestMonitor.done(status);
	}
}
