package com.garsazo.catstudio.support;

/**
 * Runs a long task on its own thread, away from the event dispatch thread.
 * Subclasses do the work in construct(); start() begins it.
 */
public abstract class SwingWorker {
    private Thread thread;

    /**
     * Does the long task; runs on the worker thread.
     */
    public abstract Object construct();

    /**
     * Creates the worker thread, which runs construct().
     */
    public SwingWorker() {
        Runnable doConstruct = new Runnable() {
            public void run() {
                construct();
            }
        };
        thread = new Thread(doConstruct);
    }

    /**
     * Starts the worker thread.
     */
    public void start() {
        thread.start();
    }
}
