package za.co.cysato.gt.ui.util;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ListExtensionsKt {
	public static final <T> void replaceAll(ArrayList<T> items, List<? extends T> list) {
		Intrinsics.checkParameterIsNotNull(items, "$receiver");
		Intrinsics.checkParameterIsNotNull(list, "list");
		// Clearing first means items ends up holding only the elements of list. Passing items
		// itself as list leaves it empty.
		items.clear();
		items.addAll(list);
	}
}
