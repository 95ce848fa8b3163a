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
	public static final <T> List<T> cacheList(List<? extends T> $receiver, String cacheType, String cacheId, MapDataStore gtBuddyDataStore) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		Intrinsics.checkParameterIsNotNull(cacheType, "cacheType");
		Intrinsics.checkParameterIsNotNull(cacheId, "cacheId");
		Intrinsics.checkParameterIsNotNull(gtBuddyDataStore, "gtBuddyDataStore");
		// An empty list is never saved, so a stored cache is not overwritten by an empty result.
		if(!$receiver.isEmpty()) {
			gtBuddyDataStore.saveCache(cacheType, cacheId, $receiver);
		}

		return (List<T>) $receiver;
	}

	public static final List<ScheduleEntry> toScheduleEntries(Response $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		// Each of these parses getAny() with a newly created parser.
		return (new ResponseParserFactory()).createParser().parseSchedules($receiver.getAny());
	}

	public static final List<StationScheduleEntry> toStationScheduleEntries(Response $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		return (new ResponseParserFactory()).createParser().parseStopTimes($receiver.getAny());
	}

	public static final List<TrainStation> toTrainStations(Response $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		return (new ResponseParserFactory()).createParser().parseStations($receiver.getAny());
	}

	public static final List<FareType> toFareTypes(Response $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		return (new ResponseParserFactory()).createParser().parseFareTypes($receiver.getAny());
	}

	public static final List<BusStation> toBusStations(Response $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		return (new ResponseParserFactory()).createParser().parseRoutes($receiver.getAny());
	}

	public static final List<BusPosition> toBusPositions(Response $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		return (new ResponseParserFactory()).createParser().parseBusPositions($receiver.getAny());
	}

	public static final List<FareCalculatorResult> toFareCalculatorResults(Response $receiver) {
		Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
		return (new ResponseParserFactory()).createParser().parseFareInfo($receiver.getAny());
	}
}
