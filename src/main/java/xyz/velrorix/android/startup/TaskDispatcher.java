/*
 * Runs StartupTask classes in array order, either on the calling thread or on the shared common
 * executor, and runs each class at most once in the process. A map from class to TaskState,
 * guarded by the dispatcher's lock, records progress. Each task then runs under its own TaskState
 * lock, so a second caller waits for a running task and then skips it.
 */
package xyz.velrorix.android.startup;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import xyz.velrorix.android.util2.ExecutorHolder;

public class TaskDispatcher {

    private static final TaskDispatcher instance;

    static {
        instance = new TaskDispatcher();
    }

    public static TaskDispatcher getInstance() {
        return instance;
    }

    private Map<Class<? extends StartupTask>, TaskState> taskStates = new HashMap<>();

    public void runTasksSync(final Class[] tasks) {
        for (Class task : tasks) {
            // Returns only after each listed task has finished, here or on another thread. For
            // example, calling it twice with INIT_TASKS runs nothing the second time.
            runTask(task);
        }
    }

    public void runTasksAsyncWithoutCallback(final Class[] tasks) {
        runTasksAsync(tasks, null);
    }

    public void runTasksAsync(final Class[] tasks, final TaskCallback callback) {
        // the callback is posted to the caller's looper, or to the main looper if the caller has none
        final Handler handler = new Handler(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        ExecutorHolder.getCommonExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (Class task : tasks) {
                    runTask(task);
                }
                // If a task throws, the loop stops and the callback is never posted.
                if (callback != null) {
                    //used for callback
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinished();
                        }
                    });
                }
            }
        });
    }

    private void runTask(Class taskClass) {
        TaskState taskState = getTaskState(taskClass);
        synchronized (taskState) {
            if (taskState.getState() == TaskState.STATE_NOT_STARTED) {
                StartupTask task = createTask(taskClass);
                // A task whose run() throws stays marked running and is never retried. A failure
                // in createTask leaves the task not started, so a later call tries again.
                taskState.markRunning();
                task.run();
                taskState.markDone();
            }
        }
    }

    private TaskState getTaskState(Class<? extends StartupTask> taskClass) {
        synchronized (this) {
            TaskState taskState = taskStates.get(taskClass);
            if (taskState == null) {
                taskState = new TaskState();
                taskStates.put(taskClass, taskState);
            }
            return taskState;
        }
    }

    private StartupTask createTask(Class<? extends StartupTask> taskClass) {
        try {
            // Needs an accessible no-argument constructor; any failure is rethrown unchecked with
            // the class name.
            return taskClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Fail to init task: " + taskClass.getName(), e);
        }
    }

    private static class TaskState {
        private static final int STATE_NOT_STARTED = 0;
        private static final int STATE_RUNNING = 1;
        private static final int STATE_DONE = 2;

        private int state;

        public int getState() {
            return state;
        }

        public void markRunning() {
            state = STATE_RUNNING;
        }

        public void markDone() {
            state = STATE_DONE;
        }
    }

    public interface TaskCallback {
        void onFinished();
    }
}
