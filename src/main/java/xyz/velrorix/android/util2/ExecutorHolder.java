/*
 * Lazily creates and hands out shared executors: two unbounded handoff pools for general and
 * network work, and one single-thread executor for ordered tasks. Each getter rebuilds its
 * executor when it was never created or has been shut down, so a caller can shut one down and get
 * a fresh one on the next call. Threads come from NamedThreadFactory, which tags them by pool
 * number and sequence number.
 */
package xyz.velrorix.android.util2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorHolder {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final ThreadFactory networkThreadFactory = new NamedThreadFactory("network_thread");

    private static ExecutorService networkExecutor;

    public static ExecutorService getCommonExecutor() {
        if (commonExecutor == null || commonExecutor.isShutdown()){
            // Core size 0 with a SynchronousQueue means no task waits in a queue: each submit goes
            // to an idle thread or starts a new one, and idle threads end after 30 seconds.
            commonExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    30000L, TimeUnit.MILLISECONDS,
                    new SynchronousQueue<Runnable>(),
                    commonThreadFactory);
        }
        return commonExecutor;
    }
    private static ExecutorService commonExecutor;
    private static final ThreadFactory commonThreadFactory = new NamedThreadFactory("common_thread");


    public static ExecutorService getNetworkExecutor(){
        if (networkExecutor == null || networkExecutor.isShutdown()){
            // Uses the same handoff design as the common pool, but idle threads stay alive for 60
            // seconds.
            networkExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,60000L, TimeUnit.MILLISECONDS,new SynchronousQueue<Runnable>(),networkThreadFactory);
        }
        return networkExecutor;
    }

    /**
     * 单任务线程池
     */
    public static ExecutorService getSingleExecutor(){
        if (singleExecutor == null || singleExecutor.isShutdown()){
            // Tasks run one at a time in submission order on a single worker.
            singleExecutor = Executors.newSingleThreadExecutor(singleThreadFactory);
        }
        return singleExecutor;
    }

    private static ExecutorService singleExecutor;

    private static final ThreadFactory singleThreadFactory = new NamedThreadFactory("single_thread");
    private static final ThreadFactory scheduledThreadFactory = new NamedThreadFactory("scheduled_thread");
    private static final ThreadFactory fixedThreadFactory = new NamedThreadFactory("fixed_thread");

    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * poolNumber is shared by all factories, so each instance takes its own number when
         * constructed; threadNumber counts separately within each factory.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory(String key) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // Static fields initialise in textual order, so the network factory is built first and
            // names its first thread pool-1-network_thread-thread-1.
            namePrefix = "pool-" + poolNumber.getAndIncrement() + "-"+key+"-thread-";
        }
        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 lets the VM choose. Threads are then forced to non-daemon and
            // normal priority, whatever the creating thread had.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(),0);
            System.out.println(t.getName());
            if (t.isDaemon()){
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }

}
