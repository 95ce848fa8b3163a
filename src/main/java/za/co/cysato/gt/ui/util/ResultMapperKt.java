/*
 * Runs a Retrofit call synchronously when the network is available and wraps its body in a
 * Response. With no network it wraps null instead.
 */
package za.co.cysato.gt.ui.util;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;

import za.co.cysato.gt.ui.data.Response;

public final class ResultMapperKt {
	public static final Response toResponse(Call<Object> call, Context context) {
		try {
			Intrinsics.checkParameterIsNotNull(call, "$receiver");
			Intrinsics.checkParameterIsNotNull(context, "context");

			if(ContextUtilsKt.isNetworkAvailable(context)) {
				return new Response(call.execute().body());
			} else {
				return new Response(null);
			}
		} catch (Throwable thrown) {
			// Any exception, including a checked IOException from execute(), leaves unchanged;
			// sneakyThrow never returns, and writing throw here lets the method compile without a
			// return.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
