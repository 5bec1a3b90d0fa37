/*
 * Sizes a thread pool at twice the available processors plus one, so 9 threads on four cores.
 */
package xyz.velrorix.android.executor;

/******
 Thread Pool 配置信息
 *****/

public class ThreadPoolConfig {

    public final static int poolSize = Runtime.getRuntime().availableProcessors() * 2  +1 ;
}
