package za.co.cysato.gt.ui.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.entity.TrainSchedule;
import za.co.cysato.gt.ui.util.CollectionUtil;
import za.co.cysato.gt.ui.util.DateUtil;
import za.co.cysato.gt.ui.util.FileUtil;

public class TrainCalculator {

	public enum Direction {
		NORTHBOUND("northbound.dat"), 
		NORTHBOUND_WEEKEND("northbound_weekend.dat"), 
		SOUTHBOUND("southbound.dat"), 
		SOUTHBOUND_WEEKEND("southbound_weekend.dat"), 
		EASTBOUND("eastbound.dat"), 
		EASTBOUND_MONDAYS("eastbound_mondays.dat"), 
		EASTBOUND_SUNDAYS("eastbound_sundays.dat"), 
		EASTBOUND_WEEKEND("eastbound_weekend.dat"), 
		WESTBOUND("westbound.dat"), 
		WESTBOUND_MONDAYS("westbound_mondays.dat"), 
		WESTBOUND_SUNDAYS("westbound_sundays.dat"), 
		WESTBOUND_WEEKEND("westbound_weekend.dat"),
		NONE("");
		
		private String _file;
		
		private Direction(String file) {
			this._file = file;
		}
		
		public String getFile() {
			return _file;
		}
	}
	
	public enum Time {
		SUNDAY, MONDAY, WEEKDAY, SATURDAY
	}

	private Context _context;
	
	private Station switchStationStop = Station.NOSELECTION;
	
	private static final String TAG = TrainCalculator.class.getSimpleName();

	public TrainCalculator(Context ctx) {
		this._context = ctx;
	}

	/**
	 * Calculate's the next time the train's will be running, realtime not supported
	 * 
	 * @param from Staion as the start point
	 * @param to Station as the end point
	 * @return int[0] : Us the amount of time in seconds till the next departure
	 * 		   int[1] : Rerpesents the time between two trains in seconds
	 * 		   int[2] : Represents a int the location in list where the train is going to leave next
	 * */
	public int[] nextTime(Station from, Station to) {
		
		int[] retVals = new int[3];
		
		try {

			// timeList is empty if calculateTimes failed; get(0) then throws
			// IndexOutOfBoundsException, caught below with the ParseException.
			List<List<TrainSchedule>> timeList = calculateTimes(from, to);
			List<TrainSchedule> l1 = timeList.get(0);

			/*
			 * Calculate the next departure of this train
			 */
			Calendar nextTrain = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			Calendar now = Calendar.getInstance();
			// Only the time of day is kept: parsing the formatted clock puts "now" on the same
			// epoch date as the schedule times parsed below, so the two can be compared directly.
			// Times after midnight therefore count as earlier than every evening departure.
			now.setTime(sdf.parse(sdf.format(new Date())));
			int timeBetweenTrainsSeconds = 0;
			int trainPosList = 0;

			// Every schedule whose name matches the from station, ignoring case, is scanned; if
			// several match, the last match sets the result.
			for (TrainSchedule schedule : l1) {
				
				if (schedule.getName().toLowerCase().equals(from.getName().toLowerCase())) {
					
					List<String> fromTimes1 = schedule.getTimes();
					int validfromTime = 0;
					
					if (fromTimes1 != null) {

						for (int i = 0; i < fromTimes1.size(); i++) {
							
							String time = fromTimes1.get(i);

							// validfromTime counts entries up to and including the one that breaks
							// the loop, so after a break it points one past the departure found.
							// With times 06:00, 06:12, 06:24 and a departure at index 1, the
							// interval is taken from index 2 to index 3.
							validfromTime++;
							
							if (DateUtil.isValidDate("HH:mm", time)) {

								// Once the loop reaches the last entry of a station's time list,
								// it is the departure if it is still ahead; otherwise every train
								// has left.
								if (i != fromTimes1.size() - 1) {
									
									nextTrain.setTime(sdf.parse(time + ":00"));

									if (nextTrain.after(now)) {										
										trainPosList = i;
										break;
									}
								} else {

									// When the day is over, nextTrain is set to now, so the
									// difference returned in retVals[0] is 0 rather than a wait
									// until tomorrow.
									nextTrain.setTime(sdf.parse(time + ":00"));
									if (nextTrain.after(now)) {
										trainPosList = i;
									} else {
										validfromTime = i;
										nextTrain.setTime(now.getTime());
									}
								}
							}
						}

						// This guard keeps validfromTime + 1 within the list; near the end of the
						// list the interval stays 0.
						if (validfromTime < fromTimes1.size() - 1) {

							Calendar one = Calendar.getInstance();
							Calendar two = Calendar.getInstance();
							String time1 = fromTimes1.get(validfromTime);
							String time2 = fromTimes1.get(validfromTime + 1);

							one.setTime(sdf.parse(time1 + ":00"));
							two.setTime(sdf.parse(time2 + ":00"));

							// Gap between two listed departures, e.g. 06:12 to 06:24 gives 720
							// seconds.
							timeBetweenTrainsSeconds = (int) ((two.getTimeInMillis() - one.getTimeInMillis()) / 1000);
						}
					}					
				}
			}

			/*
			 * Calculate the time between now and the next recorded time that a train is scheduled to leave
			 */
			
			long milliSec1 = now.getTimeInMillis();
			long milliSec2 = nextTrain.getTimeInMillis();
			
			long timeDifInMilliSec;
			
			// The absolute difference is used, so a nextTrain earlier than now still gives a
			// positive wait, not a negative one.
			if (milliSec1 >= milliSec2) {
				timeDifInMilliSec = milliSec1 - milliSec2;
			} else {
				timeDifInMilliSec = milliSec2 - milliSec1;
			}
			
			long timeDifSeconds = timeDifInMilliSec / 1000;
			
			retVals[0] = (int)timeDifSeconds;
			retVals[1] = timeBetweenTrainsSeconds;
			retVals[2] = trainPosList;
			
		} catch (ParseException | IndexOutOfBoundsException e) {
			Log.e(TAG, "ERROR", e);
		}
		
		return retVals;
	}

	/**
	 * Calculate's the time of the next train Arrive at the end station, realtime not supported
	 * 
	 * @param from Station as the start point
	 * @param to Station as the end point
	 * @return Arrival time of the next train at the end station in format HH:mm
	 * */
	public String nextArrivalTime(Station from, Station to) {
		
		String returnValue = "";
		
		try {

			List<List<TrainSchedule>> timeList = calculateTimes(from, to);
			List<TrainSchedule> l1 = timeList.get(0);
			List<TrainSchedule> l2 = timeList.get(1);

			/*
			 * Calculate the next departure of this train
			 */
			Calendar nextTrain = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			Calendar now = Calendar.getInstance();
			now.setTime(sdf.parse(sdf.format(new Date())));

			int pos = 0;
			
			for (TrainSchedule schedule : l1) {

				if (schedule.getName().toLowerCase().equals(from.getName().toLowerCase())) {

					List<String> fromTimes1 = schedule.getTimes();

					if (fromTimes1 != null) {

						// Loop though the times
						for (int i = 0; i < fromTimes1.size(); i++) {
							String time = fromTimes1.get(i);

							if (DateUtil.isValidDate("HH:mm", time)) {

								if (i != fromTimes1.size() - 1) {
									
									nextTrain.setTime(sdf.parse(time + ":00"));

									/*
									 * Set the pointer to the position of when the next train leaves from the from
									 * station
									 */
									if (nextTrain.after(now)) {
										pos = i;
										break;
									}
								} else {
									// pos is set to -1 only when the loop reaches the last entry
									// without breaking and that last train has left too, which
									// marks the case where every train has left for the day.
									nextTrain.setTime(sdf.parse(time + ":00"));
									pos = nextTrain.after(now) ? i : -1;
								}
							}
						}
					}
				}
			}

			// Calculate the time when the train will arrive to end point
			Calendar arrivalTime = Calendar.getInstance();

			// A non-empty second list means the trip changes trains, so the arrival is searched in
			// the other line's timetable; otherwise the same row index is read from the first
			// timetable.
			if (l2 != null && l2.size() > 0) {
				
				boolean skipped = false;
				
				schedules:
				for (TrainSchedule schedule : l2) {
					
					if (schedule.getName().toLowerCase().equals(to.getName().toLowerCase())) {
						List<String> toTimes = schedule.getTimes();

						if (toTimes != null) { // now that we have calculated the time when the first train leaves the from station we can calculate the arival time at the to station
							Log.d(TAG, "times[" + nextTrain.getTime().toString() + "] : " + toTimes.toString());
							
							// If no second qualifying time is found, arrivalTime keeps the last
							// entry parsed, or now when pos is -1.
							for (int i = 0; i < toTimes.size(); i++) {
								
								if (pos == -1) { // all train has left for the day
									arrivalTime.setTime(now.getTime());
								} else {

									String time = toTimes.get(i);
									arrivalTime.setTime(sdf.parse(time + ":00"));
									
									/*
									 * Calculate if the times from the from TrainSchedule might have
									 * contained more recent dates
									 */
									if (arrivalTime.after(nextTrain)) {

										if (nextTrain.after(now)) {
											
											// Use the second arrival time after the departure
											if (skipped) {
												break schedules;
											}
											
											skipped = true;
										}
									}
								}
							}
						}
					}
				}			
			} else {

				for (TrainSchedule schedule : l1) {
					
					if (schedule.getName().toLowerCase().equals(to.getName().toLowerCase())) {
						List<String> toTimes = schedule.getTimes();

						if (toTimes != null) {   // now that we have calculated the time when the first train leaves the from station we can calculate the arival time at the to station
							if (pos == -1) { // all train has left for the day
								arrivalTime.setTime(now.getTime());
							} else {

								// Reads the arrival at the same index as the departure, which
								// assumes every station's row in one file lists its trains in the
								// same order.
								String time = toTimes.get(pos);
								arrivalTime.setTime(sdf.parse(time + ":00"));
							}
						}
					}
				}
			}
			
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			// On a parse failure this returns the empty string, and it returns the current time
			// when no matching to station is found.
			returnValue = sdf2.format(arrivalTime.getTime());

		} catch (ParseException | IndexOutOfBoundsException e) {
			Log.e(TAG, "ERROR", e);
		}
		
		return returnValue;
	}

	/*****************************************************************************
	 * 
	 * First calculate the direction of the 2 stations you need to travel
	 * between, then load the train times of that route.
	 * 
	 * The first list holds the times of the first train, the second list the
	 * times of the train on the other line when the trip changes trains.
	 *
	 *****************************************************************************/
	public List<List<TrainSchedule>> calculateTimes(Station from, Station to) {

		// This is reset on every call, so the switch station always reflects the most recent route
		// that was worked out.
		setSwitchStationStop(Station.NOSELECTION);
		List<List<TrainSchedule>> retVal = new LinkedList<List<TrainSchedule>>();

		try {
			Direction[] times = calculateTimeRoute(from, to);
			String t1 = times[0].getFile();

			// Timetables are read from the downloads folder on external storage, using the file
			// named by each Direction.
			String json = FileUtil.readFile(_context, Environment.getExternalStorageDirectory().toString() + "/Gautrain/downloads/times/" + t1, t1);

			/**************************************************************
			 * Get the JSON object(s) representing
			 *************************************************************/

			JSONObject object = (JSONObject) new JSONTokener(json).nextValue();
			Iterator<?> keys = object.keys();

			List<TrainSchedule> schedules = new ArrayList<TrainSchedule>();

			while (keys.hasNext()) {

				String key = (String) keys.next();

				if (object.get(key) != null) {

					JSONArray arr = null;
					// The 8carttimes array is attached to every station schedule from the first
					// file, but never to those from the second file.
					if (object.has("8carttimes")) {
						arr = (JSONArray) object.get("8carttimes");
					}

					// dnt worry about the 8carttimes
					if ("8carttimes".equals(key)) {
						JSONArray array = (JSONArray) object.get(key);
						continue;
					}

					schedules.add(getSchedule(key, object, arr));
				}
			}

			retVal.add(schedules);

			/************************************************************************
			 * Now do it over again except for the 2nd "gateway" trains that runs along the
			 * switch line
			 ***********************************************************************/

			List<TrainSchedule> schedules2 = new ArrayList<TrainSchedule>();

			String t2 = times[1].getFile();

			// The second list is filled only when the trip uses two different timetable files.
			// Otherwise it stays empty, which nextArrivalTime reads as no change of train.
			if (t2 != null && !("".equals(t2))) {

				if (!t1.equals(t2)) {

					String json1 = FileUtil.readFile(_context, Environment.getExternalStorageDirectory().toString() + "/Gautrain/downloads/times/" + t2, t2);

					JSONObject object2 = (JSONObject) new JSONTokener(json1).nextValue();
					Iterator<?> keys1 = object2.keys();

					while (keys1.hasNext()) {

						String key = (String) keys1.next();

						if (object2.get(key) != null) {

							if (!"8carttimes".equals(key)) {
								schedules2.add(getSchedule(key, object2, null));
							}
						}
					}
				}
			}
			
			retVal.add(schedules2);
									
		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		}

		return retVal;
	}

	/*****************************************************************************
	 * 
	 * Takes a key and a JSON object containing the train times for given a station
	 * 
	 * @param name The name get from the JSON object based on a key
	 * @param root The object containing the stations trains times
	 * @param eightCars The times for an 8 carriage train
	 * @return Object representing a TrainSchedule object
	 * @throws JSONException
	 * 
	 ****************************************************************************/
	private TrainSchedule getSchedule(String name, JSONObject root, JSONArray eightCars) throws JSONException {

		TrainSchedule schedule = new TrainSchedule();

		try {
			if (eightCars != null && eightCars.length() > 0) {
				schedule.setEightCarTimes(CollectionUtil.jsonArrayToLinkedList(eightCars));
			}

			// If a station entry is malformed, the error is logged and a partly filled schedule is
			// returned, possibly with a null name. Callers call getName() on it.
			JSONObject scheduleObj = (JSONObject) root.get(name);

			if (scheduleObj != null) {

				schedule.setName(name);
				schedule.setStopnr((String) scheduleObj.get("stopnr"));
				schedule.setTimes(CollectionUtil.jsonArrayToLinkedList((JSONArray) scheduleObj.get("times")));
			}

		} catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		}

		return schedule;
	}

	/************************************************************************************************************
	 * 
	 * calculateTimeRoute
	 *
	 * @return The timetables of the first and the second train of the trip
	 ************************************************************************************************************/
	Direction[] calculateTimeRoute(Station from, Station to) {
				
		Direction[] t = {Direction.NONE, Direction.NONE};
		boolean fromNorthSouth = false;
		boolean toNorthSouth = false;

		// Stations on the north-south line; the rest are taken to be on the east-west line.
		if (from == Station.HATFIELD || from == Station.PRETORIA || from == Station.CENTURION || from == Station.MIDRAND || from == Station.MARLBORO || from == Station.SANDTON || from == Station.ROSEBANK || from == Station.PARK)
			fromNorthSouth = true;

		if (to == Station.HATFIELD || to == Station.PRETORIA || to == Station.CENTURION || to == Station.MIDRAND || to == Station.MARLBORO || to == Station.SANDTON || to == Station.ROSEBANK || to == Station.PARK)
			toNorthSouth = true;

		// Marlboro and Sandton lie on both lines, so a trip between them and the airport line is
		// handled entirely as an east-west trip.
		if ((from == Station.MARLBORO || from == Station.SANDTON) && (to == Station.ORTAMBO || to == Station.RHODESFIELD)) {
			fromNorthSouth = false;
			toNorthSouth = false;
		}

		if ((to == Station.MARLBORO || to == Station.SANDTON) && (from == Station.ORTAMBO || from == Station.RHODESFIELD)) {
			fromNorthSouth = false;
			toNorthSouth = false;
		}

		Time time = calculateTime();

		if (fromNorthSouth && toNorthSouth) {

			if (time == Time.SUNDAY || time == Time.SATURDAY) {

				if (!calculateDirection(from, to, fromNorthSouth, toNorthSouth)) {
					t[0] = Direction.NORTHBOUND_WEEKEND;
					t[1] = Direction.NORTHBOUND_WEEKEND;
				} else {
					t[0] = Direction.SOUTHBOUND_WEEKEND;
					t[1] = Direction.SOUTHBOUND_WEEKEND;

				}
				
			} else {

				if (!calculateDirection(from, to, fromNorthSouth, toNorthSouth)) {
					t[0] = Direction.NORTHBOUND;
					t[1] = Direction.NORTHBOUND;
				} else {
					t[0] = Direction.SOUTHBOUND;
					t[1] = Direction.SOUTHBOUND;
				}
			}

		} else if (fromNorthSouth && !toNorthSouth) {

			if (!calculateNorthSouthDirection(from)) {

				if (time == Time.SUNDAY) {
					t[0] = Direction.SOUTHBOUND_WEEKEND;
					t[1] = Direction.EASTBOUND_SUNDAYS;
				}else if (time == Time.SATURDAY) {
					t[0] = Direction.SOUTHBOUND_WEEKEND;
					t[1] = Direction.EASTBOUND_WEEKEND;
				}else if (time == Time.MONDAY) {
					t[0] = Direction.SOUTHBOUND;
					t[1] = Direction.EASTBOUND_MONDAYS;
				}else {
					t[0] = Direction.SOUTHBOUND;
					t[1] = Direction.EASTBOUND;
				}

				setSwitchStationStop(Station.MARLBORO);
			} else {

				if (time == Time.SUNDAY) {
					t[0] = Direction.NORTHBOUND_WEEKEND;
					t[1] = Direction.EASTBOUND_SUNDAYS;
				}else if (time == Time.SATURDAY) {
					t[0] = Direction.NORTHBOUND_WEEKEND;
					t[1] = Direction.EASTBOUND_WEEKEND;
				}else if (time == Time.MONDAY) {
					t[0] = Direction.NORTHBOUND;
					t[1] = Direction.EASTBOUND_MONDAYS;
				}else {
					t[0] = Direction.NORTHBOUND;
					t[1] = Direction.EASTBOUND;
				}

				setSwitchStationStop(Station.SANDTON);
			}

		} else if (!fromNorthSouth && toNorthSouth) {

			if (calculateNorthSouthDirection(to)) {
				
				if (time == Time.SUNDAY) {
					t[1] = Direction.SOUTHBOUND_WEEKEND;
					t[0] = Direction.WESTBOUND_SUNDAYS;					
				}else if (time == Time.SATURDAY) {
					t[1] = Direction.SOUTHBOUND_WEEKEND;
					t[0] = Direction.WESTBOUND_WEEKEND;					
				}else if (time == Time.MONDAY) {
					t[1] = Direction.SOUTHBOUND;
					t[0] = Direction.WESTBOUND_MONDAYS;
				}else {
					t[1] = Direction.SOUTHBOUND;
					t[0] = Direction.WESTBOUND;	
				}

				setSwitchStationStop(Station.SANDTON);
			}

			else {

				if (time == Time.SUNDAY) {
					t[1] = Direction.NORTHBOUND_WEEKEND;
					t[0] = Direction.WESTBOUND_SUNDAYS;					
				}else if (time == Time.SATURDAY) {
					t[1] = Direction.NORTHBOUND_WEEKEND;
					t[0] = Direction.WESTBOUND_WEEKEND;					
				}else if (time == Time.MONDAY) {
					t[1] = Direction.NORTHBOUND;
					t[0] = Direction.WESTBOUND_MONDAYS;
				}else {
					t[1] = Direction.NORTHBOUND;
					t[0] = Direction.WESTBOUND;	
				}

				setSwitchStationStop(Station.MARLBORO);
			}

		} else {

			if (!calculateDirection(from, to, fromNorthSouth, toNorthSouth)) {
				
				if (time == Time.SUNDAY) {
					t[0] = Direction.WESTBOUND_SUNDAYS;
					t[1] = Direction.WESTBOUND_SUNDAYS;					
				}else if (time == Time.SATURDAY) {
					t[0] = Direction.WESTBOUND_WEEKEND;
					t[1] = Direction.WESTBOUND_WEEKEND;					
				}else if (time == Time.MONDAY) {
					t[0] = Direction.WESTBOUND_MONDAYS;
					t[1] = Direction.WESTBOUND_MONDAYS;
				}else {
					t[0] = Direction.WESTBOUND;
					t[1] = Direction.WESTBOUND;	
				}
				
			} else {
				
				if (time == Time.SUNDAY) {
					t[0] = Direction.EASTBOUND_SUNDAYS;
					t[1] = Direction.EASTBOUND_SUNDAYS;					
				}else if (time == Time.SATURDAY) {
					t[0] = Direction.EASTBOUND_WEEKEND;
					t[1] = Direction.EASTBOUND_WEEKEND;					
				}else if (time == Time.MONDAY) {
					t[0] = Direction.EASTBOUND_MONDAYS;
					t[1] = Direction.EASTBOUND_MONDAYS;
				}else {
					t[0] = Direction.EASTBOUND;
					t[1] = Direction.EASTBOUND;	
				}
			}
		}

		return t;
	}

	/**
	 * True when Sandton comes before the given station in Station declaration order, or equals it.
	 * This depends on the enum listing stations along the line.
	 */
	private boolean calculateNorthSouthDirection(Station from) {

		boolean found = false;
		for (Station s : Station.values()) {

			if (s == Station.SANDTON) {
				found = true;
				break;
			}

			if (from == s) {
				break;
			}
		}

		return found;
	}

	/**
	 * Returns false when to comes before from in declaration order, once stations from the other
	 * line are removed. That order therefore defines the north/south and east/west sense, and
	 * reordering Station changes every route.
	 */
	private boolean calculateDirection(Station from, Station to, boolean fromNorthSouth, boolean toNorthSouth) {

		boolean result = true;

		List<Station> stations = new LinkedList<Station>(Arrays.asList(Station.values()));

		if (fromNorthSouth && toNorthSouth) {
			
			// Stations on the airport line are removed so that they cannot stop the scan early
			// between two north-south stations.
			stations.remove(Station.RHODESFIELD); // Remove the switch stations from the
			stations.remove(Station.ORTAMBO);     // calculation

			for (Station s : stations) {

				if (from == s) {
					break;
				}
				
				if (to == s) {
					result = false;
					break;
				}
			}

		} else if (fromNorthSouth && !toNorthSouth) {
			// No else needed a default return value has been set
		} else if (!fromNorthSouth && toNorthSouth) {
			result = false;

		} else if (!fromNorthSouth && !toNorthSouth) {

			/*******************************************************
			 * Remove the north-south stations
			 * HATFIELD,PRETORIA,CENTURION,MIDRAND,ROSEBANK,PARK
			 *******************************************************/
			stations.remove(Station.HATFIELD);
			stations.remove(Station.PRETORIA);
			stations.remove(Station.CENTURION);
			stations.remove(Station.MIDRAND);
			stations.remove(Station.ROSEBANK);
			stations.remove(Station.PARK);

			for (Station s : stations) {

				if (from == s) {
					break;
				}

				if (to == s) {
					result = false;
					break;
				}
			}
		}

		return result;
	}

	/*****************************************************************************
	 * Calculate's the kind of day today is, public holidays count as Saturday
	 *
	 * @return The time modeled into the Time enum
	 ****************************************************************************/
	private Time calculateTime() {

		Calendar c = Calendar.getInstance();
		Time time = null;
		
		// A holiday is checked before the weekday, so a holiday Monday or Sunday uses the Saturday
		// timetables.
		if (PublicHoliday.isHoliday(c)) {
			time = Time.SATURDAY;
		} else {

			switch (c.get(Calendar.DAY_OF_WEEK)) {

			case Calendar.SUNDAY:
				time = Time.SUNDAY;
				break;

			case Calendar.MONDAY:
				time = Time.MONDAY;
				break;

			case Calendar.SATURDAY:
				time = Time.SATURDAY;
				break;

			default: // A normal weekday
				time = Time.WEEKDAY;
				break;
			}
		}
		
		return time;
	}

	public Station getSwitchStationStop() {
		return switchStationStop;
	}

	public void setSwitchStationStop(Station switchStationStop) {
		this.switchStationStop = switchStationStop;
	}
}
