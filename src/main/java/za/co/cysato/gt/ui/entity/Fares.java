/*
 * Declares a JSON-mapped holder of fare tables, each a Map<String, String>, grouped by station.
 * Nine stations get five maps each, suffixed Red, Orange, Green, 7day and 35day, and ortambo gets
 * one unsuffixed map, for 46 fields in all. The class has no behaviour: callers read and write the
 * public maps directly, so all code holding one Fares instance shares the same map objects.
 */
package za.co.cysato.gt.ui.entity;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * With no declared constructor, the implicit no-arg one runs every field initializer, so each map
 * starts empty, never null. Gson uses that constructor when one exists, so a key absent from the
 * JSON leaves its map empty rather than null.
 */
public class Fares {

	// hatfield
	@SerializedName("hatfieldRed")
	public Map<String, String> hatfieldRed=new HashMap<String, String>();
	@SerializedName("hatfieldOrange")
	public Map<String, String> hatfieldOrange=new HashMap<String, String>();
	@SerializedName("hatfieldGreen")
	public Map<String, String> hatfieldGreen=new HashMap<String, String>();
	/**
	 * The 7day and 35day keys carry digits after the station prefix, which is legal in a Java
	 * identifier only because the name does not start with a digit.
	 */
	@SerializedName("hatfield7day")
	public Map<String, String> hatfield7day=new HashMap<String, String>();
	@SerializedName("hatfield35day")
	public Map<String, String> hatfield35day=new HashMap<String, String>();
	
	// pretoria
	@SerializedName("pretoriaRed")
	public Map<String, String> pretoriaRed=new HashMap<String, String>();
	/**
	 * HashMap keeps no entry order, so iterating a fare map can list keys in any order, unlike the
	 * LinkedHashMap tables in TrainTimes. Look entries up by key, or sort them, when order
	 * matters.
	 */
	@SerializedName("pretoriaOrange")
	public Map<String, String> pretoriaOrange=new HashMap<String, String>();
	@SerializedName("pretoriaGreen")
	public Map<String, String> pretoriaGreen=new HashMap<String, String>();
	@SerializedName("pretoria7day")
	public Map<String, String> pretoria7day=new HashMap<String, String>();
	@SerializedName("pretoria35day")
	public Map<String, String> pretoria35day=new HashMap<String, String>();

	// centurion
	@SerializedName("centurionRed")
	public Map<String, String> centurionRed=new HashMap<String, String>();
	@SerializedName("centurionOrange")
	public Map<String, String> centurionOrange=new HashMap<String, String>();
	@SerializedName("centurionGreen")
	public Map<String, String> centurionGreen=new HashMap<String, String>();
	@SerializedName("centurion7day")
	public Map<String, String> centurion7day=new HashMap<String, String>();
	@SerializedName("centurion35day")
	public Map<String, String> centurion35day=new HashMap<String, String>();

	// midrand
	@SerializedName("midrandRed")
	public Map<String, String> midrandRed=new HashMap<String, String>();
	@SerializedName("midrandOrange")
	public Map<String, String> midrandOrange=new HashMap<String, String>();
	@SerializedName("midrandGreen")
	public Map<String, String> midrandGreen=new HashMap<String, String>();
	@SerializedName("midrand7day")
	public Map<String, String> midrand7day=new HashMap<String, String>();
	@SerializedName("midrand35day")
	public Map<String, String> midrand35day=new HashMap<String, String>();

	// marlboro
	@SerializedName("marlboroRed")
	public Map<String, String> marlboroRed=new HashMap<String, String>();
	@SerializedName("marlboroOrange")
	public Map<String, String> marlboroOrange=new HashMap<String, String>();
	@SerializedName("marlboroGreen")
	public Map<String, String> marlboroGreen=new HashMap<String, String>();
	@SerializedName("marlboro7day")
	public Map<String, String> marlboro7day=new HashMap<String, String>();
	@SerializedName("marlboro35day")
	public Map<String, String> marlboro35day=new HashMap<String, String>();

	// sandton
	@SerializedName("sandtonRed")
	public Map<String, String> sandtonRed=new HashMap<String, String>();
	@SerializedName("sandtonOrange")
	public Map<String, String> sandtonOrange=new HashMap<String, String>();
	@SerializedName("sandtonGreen")
	public Map<String, String> sandtonGreen=new HashMap<String, String>();
	@SerializedName("sandton7day")
	public Map<String, String> sandton7day=new HashMap<String, String>();
	@SerializedName("sandton35day")
	public Map<String, String> sandton35day=new HashMap<String, String>();

	// rosebank
	@SerializedName("rosebankRed")
	public Map<String, String> rosebankRed=new HashMap<String, String>();
	@SerializedName("rosebankOrange")
	public Map<String, String> rosebankOrange=new HashMap<String, String>();
	@SerializedName("rosebankGreen")
	public Map<String, String> rosebankGreen=new HashMap<String, String>();
	@SerializedName("rosebank7day")
	public Map<String, String> rosebank7day=new HashMap<String, String>();
	@SerializedName("rosebank35day")
	public Map<String, String> rosebank35day=new HashMap<String, String>();

	// park
	@SerializedName("parkRed")
	public Map<String, String> parkRed=new HashMap<String, String>();
	@SerializedName("parkOrange")
	public Map<String, String> parkOrange=new HashMap<String, String>();
	@SerializedName("parkGreen")
	public Map<String, String> parkGreen=new HashMap<String, String>();
	@SerializedName("park7day")
	public Map<String, String> park7day=new HashMap<String, String>();
	@SerializedName("park35day")
	public Map<String, String> park35day=new HashMap<String, String>();

	// rhodesfield
	@SerializedName("rhodesfieldRed")
	public Map<String, String> rhodesfieldRed=new HashMap<String, String>();
	@SerializedName("rhodesfieldOrange")
	public Map<String, String> rhodesfieldOrange=new HashMap<String, String>();
	@SerializedName("rhodesfieldGreen")
	public Map<String, String> rhodesfieldGreen=new HashMap<String, String>();
	@SerializedName("rhodesfield7day")
	public Map<String, String> rhodesfield7day=new HashMap<String, String>();
	/**
	 * Rhodesfield ends the five-map pattern. Ortambo below has a single map under the key
	 * "ortambo", with no colour or day suffix, so suffixed lookups have no ortambo counterpart.
	 */
	@SerializedName("rhodesfield35day")
	public Map<String, String> rhodesfield35day=new HashMap<String, String>();

	// ortambo
	@SerializedName("ortambo")
	public Map<String, String> ortambo=new HashMap<String, String>();

}
