/*
 * Enumerates stations, each with a dotted id key, a display name, and latitude and longitude kept
 * as strings; NOSELECTION is a blank entry.
 */
package za.co.cysato.gt.ui.entity;

/**
 * Station Enum
 */
public enum Station{
	
	HATFIELD("train.station.hatfield","Hatfield","-25.74765","28.238"),
	PRETORIA("train.station.pretoria","Pretoria","-25.758167","28.189467"),
	CENTURION("train.station.centurion","Centurion","-25.851617","28.189733"),
	MIDRAND("train.station.midrand","Midrand","-25.996483","28.137583"),
	MARLBORO("train.station.marlboro","Marlboro","-26.083917","28.111633"),
	SANDTON("train.station.sandton","Sandton","-26.1078","28.0575"),
	ROSEBANK("train.station.rosebank","Rosebank","-26.14525","28.043867"),
	PARK("train.station.park","Park","-26.195533","28.04155"),
	RHODESFIELD("train.station.rhodesfield","Rhodesfield","-26.128333","28.225233"),
	ORTAMBO("train.station.ortambo","ORTambo","-26.132933","28.231567"),
	/**
	 * Gives a value with empty id and name and "0.0" for both coordinates.
	 */
	NOSELECTION("","","0.0","0.0");
	
	private String _name;
	private String _id;
	private String _lat;
	private String _lng;
	
	/**
	 * Takes id before name, matching the constant arguments. Coordinates stay strings, so callers
	 * must parse them, for example with Double.parseDouble(getLat()).
	 */
	Station(String id, String name, String lat, String lng){
		this._name = name;
		this._id = id;
		this._lat = lat;
		this._lng = lng;
	}
	
	public String getId(){
		return _id;
	}
	
	public String getName(){
		return _name;
	}
	
	public String getLat(){
		return _lat;
	}
	
	public String getLong(){
		return _lng;
	}
}
