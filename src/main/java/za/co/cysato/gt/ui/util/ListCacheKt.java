/*
 * Turns a server Response into typed lists and stores non-empty lists in a MapDataStore. Each toX
 * method maps one parser method to one result type. Any of these lists can be passed to cacheList,
 * which saves it under a cache type and id and hands the same list back.
 */
package za.co.cysato.gt.ui.util;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import za.co.cysato.gt.ui.data.BusPosition;
import za.co.cysato.gt.ui.data.BusStation;
import za.co.cysato.gt.ui.data.FareCalculatorResult;
import za.co.cysato.gt.ui.data.FareType;
import za.co.cysato.gt.ui.data.MapDataStore;
import za.co.cysato.gt.ui.data.Response;
import za.co.cysato.gt.ui.data.ScheduleEntry;
import za.co.cysato.gt.ui.data.StationScheduleEntry;
import za.co.cysato.gt.ui.data.TrainStation;
import za.co.cysato.gt.ui.data.parser.ResponseParserFactory;

public final class ListCacheKt {
	public static final <T> List<T> cacheList(List<? extends T> list, String cacheType, String cacheId, MapDataStore gtBuddyDataStore) {
		Intrinsics.checkParameterIsNotNull(list, "$receiver");
		Intrinsics.checkParameterIsNotNull(cacheType, "cacheType");
		Intrinsics.checkParameterIsNotNull(cacheId, "cacheId");
		Intrinsics.checkParameterIsNotNull(gtBuddyDataStore, "gtBuddyDataStore");
		// An empty list is returned without calling saveCache, so this call leaves the store
		// untouched.
		if(!list.isEmpty()) {
			gtBuddyDataStore.saveCache(cacheType, cacheId, list);
		}

		// The same list object comes back, cast to List<T>, so callers can keep using it after
		// caching.
		return (List<T>) list;
	}

	public static final List<ScheduleEntry> toScheduleEntries(Response response) {
		Intrinsics.checkParameterIsNotNull(response, "$receiver");
		// Each of these parses getAny() with a newly created parser.
		return (new ResponseParserFactory()).createParser().parseSchedules(response.getAny());
	}

	public static final List<StationScheduleEntry> toStationScheduleEntries(Response response) {
		Intrinsics.checkParameterIsNotNull(response, "$receiver");
		return (new ResponseParserFactory()).createParser().parseStopTimes(response.getAny());
	}

	public static final List<TrainStation> toTrainStations(Response response) {
		Intrinsics.checkParameterIsNotNull(response, "$receiver");
		return (new ResponseParserFactory()).createParser().parseStations(response.getAny());
	}

	public static final List<FareType> toFareTypes(Response response) {
		Intrinsics.checkParameterIsNotNull(response, "$receiver");
		return (new ResponseParserFactory()).createParser().parseFareTypes(response.getAny());
	}

	public static final List<BusStation> toBusStations(Response response) {
		Intrinsics.checkParameterIsNotNull(response, "$receiver");
		// Bus stations come from parseRoutes.
		return (new ResponseParserFactory()).createParser().parseRoutes(response.getAny());
	}

	public static final List<BusPosition> toBusPositions(Response response) {
		Intrinsics.checkParameterIsNotNull(response, "$receiver");
		return (new ResponseParserFactory()).createParser().parseBusPositions(response.getAny());
	}

	public static final List<FareCalculatorResult> toFareCalculatorResults(Response response) {
		Intrinsics.checkParameterIsNotNull(response, "$receiver");
		// Fare calculator results come from parseFareInfo.
		return (new ResponseParserFactory()).createParser().parseFareInfo(response.getAny());
	}
}
