package za.co.cysato.gt.ui.entity;

import java.util.LinkedList;

/**
 * One station's column of a timetable file: its departure times in train order, and the 1-based
 * numbers of the eight-car trains.
 */
public class TrainSchedule {

	private String _name;
	private String _stopnr;
	private LinkedList<String> _times;
	/**
	 * Holds train numbers, not times: number 1 stands for the first entry of _times.
	 */
	private LinkedList<String> _eightCarTimes;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public void setStopnr(String stopnr) {
		this._stopnr = stopnr;
	}

	public LinkedList<String> getTimes() {
		return _times;
	}

	public void setTimes(LinkedList<String> times) {
		this._times = times;
	}

	public LinkedList<String> getEightCarTimes() {
		return _eightCarTimes;
	}

	public void setEightCarTimes(LinkedList<String> eightCarTimes) {
		this._eightCarTimes = eightCarTimes;
	}
}
