/*
 * Groups timetable maps by direction. North, south, east and west each have a base map and an
 * "other" map, and east and west add sundays and sundaysspecial, for twelve in all.
 */
package za.co.cysato.gt.ui.entity;

import java.util.LinkedHashMap;

public class TrainTimes {
	/**
	 * LinkedHashMap keeps insertion order, so iterating returns times in the order they were put,
	 * unlike a HashMap. Each map starts empty, not null.
	 */
	public LinkedHashMap<String, String> northbound = new LinkedHashMap<String, String>();
	public LinkedHashMap<String, String> northboundother = new LinkedHashMap<String, String>();
	public LinkedHashMap<String, String> southbound = new LinkedHashMap<String, String>();
	public LinkedHashMap<String, String> southboundother = new LinkedHashMap<String, String>();
	public LinkedHashMap<String, String> eastbound = new LinkedHashMap<String, String>();
	public LinkedHashMap<String, String> eastboundother = new LinkedHashMap<String, String>();
	public LinkedHashMap<String, String> eastboundsundays = new LinkedHashMap<String, String>();
	public LinkedHashMap<String, String> eastboundsundaysspecial = new LinkedHashMap<String, String>();
	public LinkedHashMap<String, String> westbound = new LinkedHashMap<String, String>();
	public LinkedHashMap<String, String> westboundother = new LinkedHashMap<String, String>();
	public LinkedHashMap<String, String> westboundsundays = new LinkedHashMap<String, String>();
	public LinkedHashMap<String, String> westboundsundaysspecial = new LinkedHashMap<String, String>();
}
