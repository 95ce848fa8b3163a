/*
 * A shared Kotlin function that does nothing and returns Unit; runInBackground passes it as the
 * callback when no follow-up is needed.
 */
package za.co.cysato.gt.ui.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyAction extends Lambda implements Function0 {
	public static final EmptyAction INSTANCE = new EmptyAction();

	EmptyAction() {
		super(0);
	}

	@Override
	public Object invoke() {
		this.doNothing();
		return Unit.INSTANCE;
	}

	public final void doNothing() {
	}
}
