/*
 * Delivers the JSON text prepared by an EdgesFromFileTask to that task's Flutter result once run
 * on the UI thread.
 */
package app.detection;

class PostResultRunnable implements Runnable {

    final EdgesFromFileTask task;
    final String message;

    PostResultRunnable(EdgesFromFileTask task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        task.result.success(message);
    }
}
