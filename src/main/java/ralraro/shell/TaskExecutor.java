package ralraro.shell;

import ralraro.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务执行器: a small pool of daemon threads for the client's one-off background work (speed
 * tests, log uploads, Wi-Fi checks). A task that throws is logged and does not stop the pool.
 */
public class TaskExecutor {

	private static final TaskExecutor instance = new TaskExecutor();

	private final ExecutorService executor;

	public static TaskExecutor getInstance() {
		return instance;
	}

	private TaskExecutor() {
		final AtomicInteger count = new AtomicInteger();
		// Two threads and an unbounded queue mean execute never blocks, and tasks beyond two wait
		// in order.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "Wns.Task." + count.incrementAndGet());
						// Daemon threads do not keep the process alive.
						t.setDaemon(true);
						return t;
					}
				});
		// Idle threads end after 30 s, so the pool holds none while unused.
		pool.allowCoreThreadTimeOut(true);
		executor = pool;
	}

	public void execute(final Runnable task) {
		if (task == null) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					Logger.info("TaskExecutor", "task failed", t);
				}
			}
		});
	}
}
