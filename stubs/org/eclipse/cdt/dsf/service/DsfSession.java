/*
 * Stand-in for CDT DSF's debug session: holds the executor its requests complete on.
 */
package org.eclipse.cdt.dsf.service;

import java.util.concurrent.Executor;

public class DsfSession {

	private final Executor executor;

	public DsfSession(Executor executor) {
		this.executor = executor;
	}

	public Executor getExecutor() {
		return executor;
	}
}
