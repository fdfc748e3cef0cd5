/*
 * Stand-in for STM32CubeIDE's SWV speed negotiation. A probe samples SWO at baseFreq / n
 * for minDiv <= n <= maxDiv; the target's TPIU makes its SWO clock as the CPU clock
 * divided by an integer prescaler (1 to 65536).
 */
package com.st.stm32cube.ide.mcu.debug.swv.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SwvInfo {

	private static final long MAX_PRESCALER = 65536;

	private final int maxSwoClock;
	private final List<long[]> datasets = new ArrayList<>();

	public SwvInfo(int maxSwoClock) {
		this.maxSwoClock = maxSwoClock;
	}

	public SwvInfo addDataset(long baseFreq, int minDiv, int maxDiv) {
		datasets.add(new long[] { baseFreq, minDiv, maxDiv });
		return this;
	}

	/**
	 * @return the highest SWO clock that the probe can sample, not above the maximum nor the
	 *         user's limit, and that the TPIU makes from the CPU clock within the deviation;
	 *         null when there is none
	 */
	public SwvConfig getBestConfiguration(Optional<Integer> userMaxSwoClock, int cpuClock, double maxDeviation) {
		long limit = Math.min(maxSwoClock, userMaxSwoClock.orElse(Integer.MAX_VALUE));
		if (cpuClock <= 0 || limit <= 0)
			return null;
		SwvConfig best = null;
		for (long[] dataset : datasets) {
			long baseFreq = dataset[0];
			if (baseFreq <= 0)
				continue;
			long firstDiv = Math.max(Math.max(dataset[1], 1), (baseFreq + limit - 1) / limit);
			for (long n = firstDiv; n <= dataset[2]; n++) {
				long swo = baseFreq / n;
				if (swo == 0 || swo * MAX_PRESCALER * (1 + maxDeviation) < cpuClock
						|| (best != null && swo <= best.swoClock))
					break;
				long prescaler = Math.max(1, Math.round((double) cpuClock / swo));
				if (prescaler <= MAX_PRESCALER && Math.abs((double) cpuClock / prescaler - swo) <= maxDeviation * swo) {
					best = new SwvConfig((int) swo);
					break;
				}
			}
		}
		return best;
	}

	public static class SwvConfig {

		/** SWO clock in Hz */
		public final int swoClock;

		public SwvConfig(int swoClock) {
			this.swoClock = swoClock;
		}
	}
}
