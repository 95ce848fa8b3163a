/*
 * Runs work on a shared pool of four threads and shuts the pool down 2.5 seconds after a task
 * finishes, unless another task is submitted in the meantime. Each submission cancels any pending
 * shutdown and replaces the pool if it was already shut down. Each finished task, whether it
 * succeeded or failed, posts the shutdown again through a Handler. The Handler is built in the
 * static initializer on the thread that first loads the class, and callbacks run on the pool
 * thread, not through that Handler.
 */
package za.co.cysato.gt.ui.util;

import android.os.Handler;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutorKt {
	/**
	 * Idle time before the pool is shut down.
	 */
	private static long delayMillis;
	private static ExecutorService executor;
	private static final Handler handler;
	private static final Runnable shutdownTask;

	static {
		delayMillis = 2500L;
		executor = createExecutor();
		handler = new Handler();
		shutdownTask = ShutdownTask.INSTANCE;
	}

	public static final void restartShutdownTimer() {
		scheduleShutdown();
	}

	public static final void runInBackground(final Function0<Unit> function) {
		Intrinsics.checkParameterIsNotNull(function, "function");
		final class FunctionAction extends Lambda implements Function0 {
			FunctionAction() {
				super(0);
			}

			@Override
			public Object invoke() {
				this.invokeFunction();
				return Unit.INSTANCE;
			}

			public final void invokeFunction() {
				function.invoke();
			}
		}

		// EmptyAction as the callback means nothing runs after the function.
		runInBackgroundThen(EmptyAction.INSTANCE, new FunctionAction());
	}

	public static final void runInBackgroundThen(final Function0<Unit> callback, final Function0<Unit> function) {
		Intrinsics.checkParameterIsNotNull(callback, "callback");
		Intrinsics.checkParameterIsNotNull(function, "function");
		// Cancels every pending shutdown posted when earlier tasks finished.
		handler.removeCallbacks(shutdownTask);
		// A shut-down ExecutorService rejects new tasks, so a fresh pool replaces it.
		if(executor.isShutdown()) {
			executor = createExecutor();
		}

		final class ThenAction extends Lambda implements Function0 {
			ThenAction() {
				super(0);
			}

			@Override
			public Object invoke() {
				this.runAll();
				return Unit.INSTANCE;
			}

			public final void runAll() {
				// If the function throws, the failure is logged, the timer still restarts and the
				// callback does not run.
				try {
					function.invoke();
				} catch (RuntimeException e) {
					Log.e("BackgroundExecutor", "Background task failed", e);
					restartShutdownTimer();
					return;
				}
				restartShutdownTimer();
				callback.invoke();
			}
		}

		executor.submit(new InvokeRunnable(new ThenAction()));
	}

	public static final ExecutorService getExecutor() {
		return executor;
	}

	// Shuts the executor down after a period without new work.
	private static final void scheduleShutdown() {
		handler.postDelayed(shutdownTask, delayMillis);
	}

	private static final ExecutorService createExecutor() {
		ExecutorService service = Executors.newFixedThreadPool(4);
		Intrinsics.checkExpressionValueIsNotNull(service, "Executors.newFixedThreadPool(4)");
		return service;
	}
}
