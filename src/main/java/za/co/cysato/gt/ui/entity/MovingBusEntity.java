/*
 * Turns two kinds of JSON into lists. The static getBusRouteLatLngs reads a route file from the
 * external storage downloads/times folder, keeps routes whose name contains the given area and
 * expands their coordinate strings into RouteEntity points. The instance method parseJSON takes a
 * positions response, finds Result.busPositions and hands the array to getBusposition, which
 * builds one BusPositions per element. Each failure is logged and swallowed, so callers get an
 * empty or partly filled list instead of an exception.
 */
package za.co.cysato.gt.ui.entity;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.cysato.gt.ui.util.FileUtil;

public class MovingBusEntity {

	private static final String TAG = MovingBusEntity.class.getSimpleName();
	
	/**
	 * An inner, non-static class, so each instance is tied to a MovingBusEntity. Outside code must
	 * create it through an outer instance, as getBusposition does implicitly.
	 */
	public class BusPositions{
		private String busId,currsegment,formattedLastModified,heading,lastModified,
		latitude,longitude,remainonsegment,routecode;

		public String getBusId() {
			return busId;
		}

		public void setBusId(String busId) {
			this.busId = busId;
		}

		public String getCurrsegment() {
			return currsegment;
		}

		public void setCurrsegment(String currsegment) {
			this.currsegment = currsegment;
		}

		public String getFormattedLastModified() {
			return formattedLastModified;
		}

		public void setFormattedLastModified(String formattedLastModified) {
			this.formattedLastModified = formattedLastModified;
		}

		public String getHeading() {
			return heading;
		}

		public void setHeading(String heading) {
			this.heading = heading;
		}

		public String getLastModified() {
			return lastModified;
		}

		public void setLastModified(String lastModified) {
			this.lastModified = lastModified;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public String getRemainonsegment() {
			return remainonsegment;
		}

		public void setRemainonsegment(String remainonsegment) {
			this.remainonsegment = remainonsegment;
		}

		public String getRoutecode() {
			return routecode;
		}

		public void setRoutecode(String routecode) {
			this.routecode = routecode;
		}
	}
	
	public static List<RouteEntity> getBusRouteLatLngs(Context c, String area, String fileName){
		
		
		String json = "";
		List<RouteEntity> coordinates = new ArrayList<RouteEntity>();
		try{
			Log.d(TAG, "area : " + area + ", fileName : " + fileName);
			json = FileUtil.readFile(c,
					Environment.getExternalStorageDirectory().toString() + "/Gautrain/downloads/times/" + fileName,
					fileName);
			Log.d(TAG, "json : " + json);
			JSONArray routes = new JSONArray(json);
			
			// Counts across all matching routes without resetting, so ids are unique in the whole
			// list: matches of 3 and 2 points get ids "0" to "4".
			int ix = 0;
			for(int i=0; i<routes.length();i++){
				JSONObject coordinateObj = routes.getJSONObject(i);
				String name = (String) coordinateObj.get("name");
				// Both reads happen before the area filter, so a route lacking "name" or "colour"
				// throws even when it would not match, and that ends the loop.
				String color = (String) coordinateObj.get("colour");
				// A plain, case-sensitive substring test. An empty area matches every route, and a
				// null area throws, so the method returns whatever was collected so far.
				if(name.contains(area)){
					// coordinates are "lat,lng" pairs separated by '~'
					String[] coordsArray = ((String) coordinateObj.get("coords")).split("~");
					for (String s :coordsArray) {
						// A pair without a comma makes latLng[1] throw, and an empty segment from
						// "~~" or a leading "~" fails parseDouble. Either case ends parsing and
						// keeps the points added so far.
						String[] latLng = s.split(",");
						double lat = Double.parseDouble(latLng[0]);
						double lng = Double.parseDouble(latLng[1]);
						// The colour must be hex without '#'; "FF0000" becomes the opaque ARGB int
						// 0xFFFF0000.
						coordinates.add(new RouteEntity(String.valueOf(ix), lat, lng, Color.parseColor("#" + color)));
						ix += 1;
					}
				}
			}
		}catch (Exception e) {
			Log.e(TAG, "error", e);
		}
		
		Log.d(TAG, "coordinates.size : " + coordinates.size());
		return coordinates;
	}
	
	public List<BusPositions> parseJSON(String json){
		
		List<BusPositions> busPositionsList = new ArrayList<MovingBusEntity.BusPositions>();
		
		try{
			JSONObject response = new JSONObject(json);
	        JSONObject result = response.getJSONObject("Result");
	        
	        Iterator keys = result.keys();
	        while(keys.hasNext()){
	        	String key = (String) keys.next();
	        	// Only the busPositions key is used. A non-array value there fails the cast and is
	        	// logged, which leaves the list empty.
	        	if(result.get(key) != null && "busPositions".equals(key)){
	        		JSONArray arr = (JSONArray) result.get(key);
	        		busPositionsList = getBusposition(arr);
	        	} 
	        }
		}catch (Exception e) {
			Log.e(TAG, "ERROR", e);
		}
		
		return busPositionsList;
	}
	
	/**
	 * Each element must have all nine keys, since getString throws on a missing one. A failure
	 * keeps the positions built before it.
	 */
	private List<BusPositions> getBusposition(JSONArray data){
		
		List<BusPositions> busPositionsList = new ArrayList<BusPositions>();
		
		if(data != null){
			try{
				if(data.length() > 0){
					for (int i=0; i<data.length(); i++) {
						
						BusPositions busPosition = new BusPositions();
						
						JSONObject busPositionObject = data.getJSONObject(i);
						
						busPosition.setBusId(busPositionObject.getString("busId"));
						busPosition.setCurrsegment(busPositionObject.getString("currsegment"));
						busPosition.setFormattedLastModified(busPositionObject.getString("formattedLastModified"));
						busPosition.setHeading(busPositionObject.getString("heading"));
						busPosition.setLastModified(busPositionObject.getString("lastModified"));
						busPosition.setLatitude(busPositionObject.getString("latitude"));
						busPosition.setLongitude(busPositionObject.getString("longitude"));
						busPosition.setRemainonsegment(busPositionObject.getString("remainonsegment"));
						busPosition.setRoutecode(busPositionObject.getString("routecode"));
						
						busPositionsList.add(busPosition);
					}
				}
				
			}catch (Exception e) {
				Log.e(TAG, "ERROR", e);
			}
		}
		
		return busPositionsList;
		
	}
}
