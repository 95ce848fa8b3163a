package za.co.cysato.gt.ui.util;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ListExtensionsKt {
	public static final <T> void replaceAll(ArrayList<T> $receiver, List<? extends T> list) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		Intrinsics.checkParameterIsNotNull(list, "list");
		// Clearing first means the receiver ends up holding only the elements of list. Passing the
		// receiver itself as list leaves it empty.
		$receiver.clear();
		$receiver.addAll(list);
	}
}
