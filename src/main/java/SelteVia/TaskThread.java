/*
 * Runs a BackgroundTask on a separate thread, passing any exception it throws to the thread's
 * uncaught-exception handler.
 */
package SelteVia;

class TaskThread extends Thread {
    private BackgroundTask t;

    public TaskThread(BackgroundTask t) {
        this.t = t;
    }

    @Override
    public void run() {
        try {
            if (t != null)
                t.runTask();
        } catch (Exception ex) {
            getUncaughtExceptionHandler().uncaughtException(this, ex);
        }
    }
}
