package com.garsazo.catstudio.app;

import com.garsazo.catstudio.support.SwingWorker;

/**
 * Simulated task whose progress is polled through getCurrent and isDone.
 */
class LongTask {
	private int lengthOfTask;
	// read by the progress dialog's timer while the worker thread runs
	private volatile int current = 0;
	private volatile boolean done = false;
	private volatile boolean canceled = false;

	public LongTask() {
		// Fixed length of the simulated task
		lengthOfTask = 1000;
	}

	public void go() {
		final SwingWorker worker = new SwingWorker() {
			public Object construct() {
				// Reset at the start of each run so go() can be called again after a stop or a
				// finish.
				current = 0;
				done = false;
				canceled = false;
				return new ActualTask();
			}
		};
		worker.start();
	}
	
	public int getLengthOfTask() {
		return lengthOfTask;
	}

	public int getCurrent() {
		return current;
	}

	public void stop() {
		canceled = true;
	}
	
	public boolean isDone() {
		return done;
	}
	
	class ActualTask {
		ActualTask() {
			// Fake a long task,
			// making a random amount of progress every second.
			while ((!canceled) && (!done)) {
				try {
					Thread.sleep(1000); // sleep for a second
					// Adds 0 to 299 per second (the sum is truncated to int), so finishing takes
					// at least four steps: 3 × 299 = 897 < 1000.
					current += Math.random() * 300;
					if (current >= lengthOfTask) {
						done = true;
						// Clamped so progress never reads above lengthOfTask.
						current = lengthOfTask;
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
