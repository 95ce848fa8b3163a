/*
 * Supplies fare types, train stations, bus routes, live bus positions, timetables and fare
 * calculations to the app. Each lookup except live bus positions first asks MapDataStore for a
 * stored list and, only when that list is empty, requests the data from the Retrofit service and
 * stores the mapped result with ListCacheKt.cacheList. Each lookup pairs a DataFile file name with
 * a cache key, which is either that file name or a prefix joined to the request arguments with
 * colons. The get methods return a list filled by a cache callback or a direct cache read, while
 * the load methods report through a completion listener, usually after running the request on
 * runInBackground. Timetable and schedule lists are sorted by time before they reach the caller,
 * and the service, cache and context built in the constructor are shared across the methods.
 */
package za.co.cysato.gt.ui.api;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import za.co.cysato.gt.ui.data.BusPosition;
import za.co.cysato.gt.ui.data.BusStation;
import za.co.cysato.gt.ui.data.DataFile;
import za.co.cysato.gt.ui.data.FareCalculatorResult;
import za.co.cysato.gt.ui.data.FareType;
import za.co.cysato.gt.ui.data.MapDataStore;
import za.co.cysato.gt.ui.data.Response;
import za.co.cysato.gt.ui.data.ScheduleEntry;
import za.co.cysato.gt.ui.data.StationScheduleEntry;
import za.co.cysato.gt.ui.data.TrainStation;
import za.co.cysato.gt.ui.util.BackgroundExecutorKt;
import za.co.cysato.gt.ui.util.ContextUtilsKt;
import za.co.cysato.gt.ui.util.ListCacheKt;
import za.co.cysato.gt.ui.util.ResultMapperKt;

public final class TransitRepository implements BusDataSource {
	/**
	 * Tag for the error logs written when a remote request throws an IOException; it is the simple
	 * class name.
	 */
	private static final String TAG = TransitRepository.class.getSimpleName();
	private final Context context;
	/**
	 * Built once in the constructor; every remote request in this class is created through it.
	 */
	private BusApiService service;
	/**
	 * Read before each cached request and written through cacheList after a remote one, so a list
	 * fetched once is served from here on later calls with the same key.
	 */
	private MapDataStore cache;

	public TransitRepository(Context context) {
		this.context = context;
		// Both timeouts are ten seconds; an OkHttp timeout surfaces as an IOException, which the
		// load methods catch and turn into an empty list for the listener.
		OkHttpClient client = new OkHttpClient().newBuilder()
				.connectTimeout(10L, TimeUnit.SECONDS)
				.readTimeout(10L, TimeUnit.SECONDS)
				.build();
		// The base URL comes from the system property gtbuddy.transitApi.baseUrl, falling back to
		// the built-in address; Retrofit rejects a base URL that does not end in a slash. The Gson
		// converter lets the service return Call<Object> bodies that are wrapped in Response and
		// mapped later.
		service = new Retrofit.Builder()
				.baseUrl(System.getProperty("gtbuddy.transitApi.baseUrl", "http://www.transit-api.example/gtbuddy/"))
				.client(client)
				.addConverterFactory(GsonConverterFactory.create())
				.build()
						.create(BusApiService.class);
		cache = new MapDataStore(this.context);
	}

	@Override
	public List<FareType> getFareTypes() {
		// File name and cache key are the same string, so fare types are stored as a single list
		// under their file name.
		final String fileName = DataFile.FARE_TYPES.getFileName();
		final String cacheKey = DataFile.FARE_TYPES.getFileName();
		// The caller gets whatever the callback has added by the time cache.getFareTypes returns.
		final List<FareType> result = new ArrayList<>();

		// Adapts a Java class to a Kotlin one-argument function: invoke casts the value to a List,
		// hands it on and returns Unit.
		class FareTypesCallback extends Lambda implements Function1 {
			FareTypesCallback() {
				super(1);
			}

			@Override
			public Object invoke(Object value) {
				onFareTypes((List) value);
				return Unit.INSTANCE;
			}

			public final void onFareTypes(List types) {
				Intrinsics.checkParameterIsNotNull(types, "types");
				// A non-empty stored list is added in its stored order; only the remote branch
				// below sorts by getOrder.
				if (!types.isEmpty()) {
					result.addAll(types);
				} else {
					// The remote list is stored first, and the list cacheList returns is what gets
					// sorted and added.
					List remoteTypes = ListCacheKt.cacheList(ListCacheKt.toFareTypes(ResultMapperKt.toResponse(service.getFareTypes(),
							context)), fileName, cacheKey, cache);
					// Sorts ascending by order with compareValues, which puts null before any
					// value; orders 3, 1, 2 come out as 1, 2, 3.
					result.addAll(CollectionsKt.sortedWith(remoteTypes, new Comparator() {
						@Override
						public int compare(Object arg0, Object arg1) {
							return ComparisonsKt.compareValues(((FareType) arg0).getOrder(), ((FareType) arg1).getOrder());
						}
					}));
				}
			}
		}

		cache.getFareTypes(new FareTypesCallback());
		return result;
	}

	@Override
	public List<BusPosition> getStationsOnRoute(String location) {
		Intrinsics.checkParameterIsNotNull(location, "location");
		// No cache lookup here, so every call asks the service for fresh positions for the given
		// location.
		return ListCacheKt.toBusPositions(ResultMapperKt.toResponse(service.getLiveBusData(location), context));
	}

	@Override
	public List<ScheduleEntry> getTimetable(final String fromStationId, final String toStationId, final String weekday) {
		Intrinsics.checkParameterIsNotNull(fromStationId, "fromStationId");
		Intrinsics.checkParameterIsNotNull(toStationId, "toStationId");
		Intrinsics.checkParameterIsNotNull(weekday, "weekday");
		final String fileName = DataFile.SCHEDULE.getFileName();
		// For example, stations "10" and "20" on "Monday" give
		// "timetablewithtransfers:10:20:Monday"; loadFareTimetable builds the same key, so both
		// methods share stored entries.
		final String cacheKey = "timetablewithtransfers:" + fromStationId + ":" + toStationId + ':' + weekday;
		final List<ScheduleEntry> result = new ArrayList<>();
		class ScheduleEntriesCallback extends Lambda implements Function1 {
			ScheduleEntriesCallback() {
				super(1);
			}

			@Override
			public Object invoke(Object value) {
				onScheduleEntries((List) value);
				return Unit.INSTANCE;
			}

			public final void onScheduleEntries(List scheduleEntries) {
				Intrinsics.checkParameterIsNotNull(scheduleEntries, "scheduleEntries");
				// Both branches sort ascending by getFromTime, so the caller sees the same order
				// whether the entries came from the cache or the service.
				if (!scheduleEntries.isEmpty()) {
					result.addAll(CollectionsKt.sortedWith(scheduleEntries, new Comparator() {
						@Override
						public int compare(Object arg0, Object arg1) {
							return ComparisonsKt.compareValues(((ScheduleEntry) arg0).getFromTime(), ((ScheduleEntry) arg1).getFromTime());
						}
					}));
				} else {
					List remoteEntries = ListCacheKt.toScheduleEntries(ResultMapperKt.toResponse(service.getTimetableWithTransfers(fromStationId, toStationId, weekday), context));
					// Storing happens before sorting, so the cache keeps the service order and
					// only the returned list is sorted.
					final List cachedEntries = ListCacheKt.cacheList(remoteEntries, fileName, cacheKey, cache);
					result.addAll(CollectionsKt.sortedWith(cachedEntries,
							new Comparator() {
								@Override
								public int compare(Object arg0, Object arg1) {
									return ComparisonsKt.compareValues(((ScheduleEntry) arg0).getFromTime(), ((ScheduleEntry) arg1).getFromTime());
								}
							}));
				}
			}
		}

		// As in getFareTypes, the returned list holds only what the callback added before this
		// call returns.
		cache.getScheduleEntries(cacheKey, new ScheduleEntriesCallback());
		return result;
	}

	@Override
	public void loadStations(final Function1<? super List<TrainStation>, Unit> completionListener) {
		Intrinsics.checkParameterIsNotNull(completionListener, "completionListener");
		final String fileName = DataFile.ALL_STATIONS.getFileName();
		final String cacheKey = DataFile.ALL_STATIONS.getFileName();
		cache.getStations(cacheKey, new Function1() {
			@Override
			public Object invoke(Object value) {
				handleStations((List<TrainStation>) value);
				return Unit.INSTANCE;
			}

			public final void handleStations(List<TrainStation> stationsList) {
				Intrinsics.checkParameterIsNotNull(stationsList, "stationsList");
				// Stored stations go to the listener unsorted, on the thread that runs the cache
				// callback.
				if (!stationsList.isEmpty()) {
					completionListener.invoke(stationsList);
				} else {
					// The call is created before the network check; with no network it is never
					// executed and the listener is not called.
					final Call<Object> call = service.getAllStations();
					if (ContextUtilsKt.isNetworkAvailable(context)) {
						BackgroundExecutorKt.runInBackground(new Function0() {
							@Override
							public Object invoke() {
								fetchStations();
								return Unit.INSTANCE;
							}

							public final void fetchStations() {
								try {
									// execute blocks until the response arrives, which is why it
									// runs inside runInBackground; a Retrofit Call can be executed
									// only once, and each cache miss creates a new one.
									retrofit2.Response<Object> response = call.execute();
									Response body = new Response(response.body());
									List<TrainStation> stations = ListCacheKt.cacheList(ListCacheKt.toTrainStations(body), fileName, cacheKey, cache);
									// The listener runs on the background thread, so a caller that
									// updates views must switch threads itself.
									completionListener.invoke(stations);
								} catch (IOException e) {
									// A failed request caches nothing and answers an empty list, so
									// callers do not wait on it.
									Log.e(TAG, "ERROR", e);
									completionListener.invoke(new ArrayList<>());
								}
							}
						});
					}
				}
			}
		});
	}

	@Override
	public void loadTimetableStops(final String routeId, final String stationId, final String weekday, final Function1<? super List<StationScheduleEntry>, Unit> completionListener) {
		Intrinsics.checkParameterIsNotNull(routeId, "routeId");
		Intrinsics.checkParameterIsNotNull(stationId, "stationId");
		Intrinsics.checkParameterIsNotNull(weekday, "weekday");
		Intrinsics.checkParameterIsNotNull(completionListener, "completionListener");

		final String fileName = DataFile.TIMETABLE.getFileName();
		// For example, route "R1", station "S5" and "Saturday" give "timetable:R1:S5:Saturday";
		// loadTransferTimetables builds the same key and file name, so the two methods share
		// stored timetables.
		final String cacheKey = "timetable:" + routeId + ':' + stationId + ':' + weekday;
		cache.getTimetables(cacheKey, new Function1() {
			@Override
			public Object invoke(Object value) {
				handleTimetable((List) value);
				return Unit.INSTANCE;
			}

			public final void handleTimetable(List timetable) {
				Intrinsics.checkParameterIsNotNull(timetable, "timetable");
				if (!timetable.isEmpty()) {
					// Stored entries are sorted ascending by getScheduleTime before they reach the
					// listener.
					List<StationScheduleEntry> stopsList = CollectionsKt.sortedWith(timetable, new Comparator() {
						@Override
						public int compare(Object arg0, Object arg1) {
							return ComparisonsKt.compareValues(((StationScheduleEntry) arg0).getScheduleTime(), ((StationScheduleEntry) arg1).getScheduleTime());
						}
					});
					completionListener.invoke(stopsList);
				} else {
					final Call<Object> call = service.getTimetable(routeId, stationId, weekday);
					if (ContextUtilsKt.isNetworkAvailable(context)) {
						BackgroundExecutorKt.runInBackground(new Function0() {
							@Override
							public Object invoke() {
								fetchTimetable();
								return Unit.INSTANCE;
							}

							public final void fetchTimetable() {
								try {
									retrofit2.Response<Object> response = call.execute();
									Response body = new Response(response.body());
									// Stored in service order, then sorted by schedule time for
									// the listener, the same order as the cached branch.
									final List<StationScheduleEntry> timetableEntries = ListCacheKt.cacheList(ListCacheKt.toStationScheduleEntries(body), fileName, cacheKey, cache);
									List<StationScheduleEntry> stops = CollectionsKt.sortedWith(timetableEntries, new Comparator() {
										@Override
										public int compare(Object arg0, Object arg1) {
											return ComparisonsKt.compareValues(((StationScheduleEntry) arg0).getScheduleTime(), ((StationScheduleEntry) arg1).getScheduleTime());
										}
									});
									completionListener.invoke(stops);
								} catch (IOException e) {
									Log.e(TAG, "ERROR", e);
									completionListener.invoke(new ArrayList<>());
								}
							}
						});
					}
				}
			}
		});
	}

	@Override
	public void loadFares(final String fareTypeId, final String fromId, final boolean fromUseParking, final boolean fromUseBus, final String toId, final boolean toUseParking, final boolean toUseBus, final Function1<? super List<FareCalculatorResult>, Unit> completionListener) {
		Intrinsics.checkParameterIsNotNull(fareTypeId, "fareTypeId");
		Intrinsics.checkParameterIsNotNull(fromId, "fromId");
		Intrinsics.checkParameterIsNotNull(toId, "toId");
		Intrinsics.checkParameterIsNotNull(completionListener, "completionListener");
		final String fileName = DataFile.FARE_CALCULATOR_RESULTS.getFileName();
		// The key puts the arguments in a fixed order, and that order must stay the same for
		// stored entries to keep matching. For example, fareTypeId "1", fromId "A", toId "B",
		// fromUseParking true, fromUseBus false, toUseParking false, toUseBus true gives
		// "fare:1:A:B:false:true:B:true:false".
		final String cacheKey = "fare:" + fareTypeId + ':' + fromId + ':' + toId + ':' + fromUseBus + ':' + fromUseParking + ':' + toId + ':' + toUseBus + ':' + toUseParking;
		// Unlike the other load methods, the cache is read directly here with no callback.
		List<FareCalculatorResult> fares = cache.getFareCalculatorResults(cacheKey);
		if (!fares.isEmpty()) {
			completionListener.invoke(fares);
		} else {
			// With no network the call is never executed and the listener is not called.
			final Call<Object> call = service.calculateFare(fareTypeId, fromId, fromUseParking, fromUseBus, toId, toUseParking, toUseBus);
			if (ContextUtilsKt.isNetworkAvailable(context)) {
				BackgroundExecutorKt.runInBackground(new Function0() {
					@Override
					public Object invoke() {
						fetchFares();
						return Unit.INSTANCE;
					}

					public final void fetchFares() {
						try {
							retrofit2.Response<Object> response = call.execute();
							Response body = new Response(response.body());
							List<FareCalculatorResult> results = ListCacheKt.toFareCalculatorResults(body);
							// The listener receives the list cacheList returns, unsorted.
							completionListener.invoke(ListCacheKt.cacheList(results, fileName, cacheKey, cache));
						} catch (IOException e) {
							Log.e(TAG, "ERROR", e);
							completionListener.invoke(new ArrayList<>());
						}
					}
				});
			}
		}
	}

	@Override
	public List<BusStation> getRoutes() {
		final String fileName = DataFile.BUS_ROUTES.getFileName();
		// As with fare types, the bus route list is stored under its own file name.
		final String cacheKey = DataFile.BUS_ROUTES.getFileName();
		final List<BusStation> result = new ArrayList<BusStation>();
		class BusRoutesCallback extends Lambda implements Function1 {
			BusRoutesCallback() {
				super(1);
			}

			@Override
			public Object invoke(Object value) {
				onBusRoutes((List) value);
				return Unit.INSTANCE;
			}

			public final void onBusRoutes(List busRoutes) {
				Intrinsics.checkParameterIsNotNull(busRoutes, "busRoutes");
				// The branches are reversed compared with the other methods, but the rule is the
				// same: only an empty stored list leads to a remote request.
				if (busRoutes.isEmpty()) {
					// Stations from the service are stored and then added in the order cacheList
					// returns, with no sorting.
					List stationList = ListCacheKt.toBusStations(ResultMapperKt.toResponse(service.getAllBusStations(), context));
					result.addAll(ListCacheKt.cacheList(stationList, fileName, cacheKey, cache));
				} else {
					result.addAll(busRoutes);
				}
			}
		}
		// The returned list holds what the callback added before cache.getBusRoutes returns.
		cache.getBusRoutes(cacheKey, new BusRoutesCallback());
		return result;
	}

	@Override
	public void loadTransferTimetables(final String routeId, final String stationId, final String weekday, final Function1<? super List<StationScheduleEntry>, Unit> completionListener) {
		Intrinsics.checkParameterIsNotNull(routeId, "routeId");
		Intrinsics.checkParameterIsNotNull(stationId, "stationId");
		Intrinsics.checkParameterIsNotNull(weekday, "weekday");
		Intrinsics.checkParameterIsNotNull(completionListener, "completionListener");
		final String fileName = DataFile.TIMETABLE.getFileName();
		// Same key format and file name as loadTimetableStops, so a timetable stored by either
		// method is found by the other.
		final String cacheKey = "timetable:" + routeId + ':' + stationId + ':' + weekday;
		class TimetableCallback extends Lambda implements Function1 {
			TimetableCallback() {
				super(1);
			}

			@Override
			public Object invoke(Object value) {
				onTimetable((List) value);
				return Unit.INSTANCE;
			}

			public final void onTimetable(List timetable) {
				Intrinsics.checkParameterIsNotNull(timetable, "timetable");
				if (!timetable.isEmpty()) {
					// Stored entries are sorted ascending by getScheduleTime, matching the remote
					// branch.
					List<StationScheduleEntry> stops = CollectionsKt.sortedWith(timetable, new Comparator() {
						@Override
						public int compare(Object arg0, Object arg1) {
							return ComparisonsKt.compareValues(((StationScheduleEntry) arg0).getScheduleTime(), ((StationScheduleEntry) arg1).getScheduleTime());
						}
					});
					completionListener.invoke(stops);
				} else {
					// Unlike the other load methods, this executes the call on whichever thread
					// runs the cache callback, not through runInBackground. The listener runs on
					// that same thread, with an empty list when the request fails.
					Call<Object> call = service.getTimetable(routeId, stationId, weekday);
					// Without a network the request is skipped and the listener is not called.
					if (ContextUtilsKt.isNetworkAvailable(context)) {
						try {
							retrofit2.Response<Object> response = call.execute();
							Response body = new Response(response.body());
							// The parsed entries are stored before sorting, so the cache keeps the
							// service order.
							List<StationScheduleEntry> timetableEntries = ListCacheKt.cacheList(ListCacheKt.toStationScheduleEntries(body), fileName, cacheKey, cache);
							List<StationScheduleEntry> stops = CollectionsKt.sortedWith(timetableEntries, new Comparator() {
								@Override
								public int compare(Object arg0, Object arg1) {
									return ComparisonsKt.compareValues(((StationScheduleEntry) arg0).getScheduleTime(), ((StationScheduleEntry) arg1).getScheduleTime());
								}
							});
							completionListener.invoke(stops);
						} catch (IOException e) {
							Log.e(TAG, "ERROR", e);
							completionListener.invoke(new ArrayList<>());
						}
					}
				}
			}
		}
		cache.getTimetables(cacheKey, new TimetableCallback());
	}


	@Override
	public List<TrainStation> getStations() {
		String fileName = DataFile.ALL_STATIONS.getFileName();
		final String cacheKey = DataFile.ALL_STATIONS.getFileName();
		// A direct read of stations under the same key that loadStations uses, so both methods see
		// the same stored list.
		List<TrainStation> stations = cache.getStations(cacheKey);
		if (!stations.isEmpty()) {
			return stations;
		} else {
			Call<Object> call = service.getAllStations();
			// There is no network check here, unlike loadStations; the call and the context go to
			// toResponse, and the mapped stations are stored and returned unsorted.
			List stationList = ListCacheKt.toTrainStations(ResultMapperKt.toResponse(call, context));
			return ListCacheKt.cacheList(stationList, fileName, cacheKey, cache);
		}
	}

	@Override
	public void loadFareTimetable(final String fromStationId, final String toStationId, final String weekday, final Function1<? super List<ScheduleEntry>, Unit> completionListener) {
		Intrinsics.checkParameterIsNotNull(fromStationId, "fromStationId");
		Intrinsics.checkParameterIsNotNull(toStationId, "toStationId");
		Intrinsics.checkParameterIsNotNull(weekday, "weekday");
		Intrinsics.checkParameterIsNotNull(completionListener, "completionListener");
		final String fileName = DataFile.SCHEDULE.getFileName();
		// Same key format and file name as getTimetable, so a schedule stored by either method is
		// reused by the other.
		final String cacheKey = "timetablewithtransfers:" + fromStationId + ':' + toStationId + ':' + weekday;
		cache.getScheduleEntries(cacheKey, new Function1() {
			@Override
			public Object invoke(Object value) {
				handleSchedule((List) value);
				return Unit.INSTANCE;
			}

			public final void handleSchedule(List scheduleEntries) {
				Intrinsics.checkParameterIsNotNull(scheduleEntries, "scheduleEntries");
				if (!scheduleEntries.isEmpty()) {
					// Stored entries are sorted ascending by getFromTime before the listener gets
					// them.
					List<ScheduleEntry> entries = CollectionsKt.sortedWith(scheduleEntries, new Comparator() {
						@Override
						public int compare(Object arg0, Object arg1) {
							return ComparisonsKt.compareValues(((ScheduleEntry) arg0).getFromTime(), ((ScheduleEntry) arg1).getFromTime());
						}
					});
					completionListener.invoke(entries);
				} else {
					final Call<Object> call = service.getTimetableWithTransfers(fromStationId, toStationId, weekday);
					if (ContextUtilsKt.isNetworkAvailable(context)) {
						BackgroundExecutorKt.runInBackground(new Function0() {
							@Override
							public Object invoke() {
								fetchSchedule();
								return Unit.INSTANCE;
							}

							public final void fetchSchedule() {
								try {
									final retrofit2.Response<Object> response = call.execute();
									Response body = new Response(response.body());
									List<ScheduleEntry> remoteEntries = ListCacheKt.toScheduleEntries(body);
									// The entries are stored in service order, then sorted by
									// getFromTime for the listener, the same order as the cached
									// branch.
									final List cachedEntries = ListCacheKt.cacheList(remoteEntries, fileName, cacheKey, cache);
									final List<ScheduleEntry> entries = CollectionsKt.sortedWith(cachedEntries, new Comparator() {
										@Override
										public int compare(Object arg0, Object arg1) {
											return ComparisonsKt.compareValues(((ScheduleEntry) arg0).getFromTime(), ((ScheduleEntry) arg1).getFromTime());
										}
									});
									// Runs on the background thread that runInBackground supplies.
									completionListener.invoke(entries);
								} catch (IOException e) {
									Log.e(TAG, "ERROR", e);
									completionListener.invoke(new ArrayList<>());
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Returns the context passed to the constructor, the same one used for the cache, the network
	 * checks and the response mapping.
	 */
	public final Context getContext() {
		return context;
	}
}
