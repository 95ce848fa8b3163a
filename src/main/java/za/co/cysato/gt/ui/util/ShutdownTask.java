/*
 * Shuts down the background pool's current executor when the idle timer fires.
 */
package za.co.cysato.gt.ui.util;

final class ShutdownTask implements Runnable {
	public static final ShutdownTask INSTANCE = new ShutdownTask();

	@Override
	public final void run() {
		BackgroundExecutorKt.getExecutor().shutdown();
	}
}
