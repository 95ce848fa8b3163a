/*
 * Computes integer fares for bus, parking and rail trips. Bus and parking prices come from fixed
 * rates written in the code. The three per-line methods and calculateFare instead load the
 * fares.txt asset on every call through getFaresFromFile, parse it with Gson into Fares, and look
 * up the destination station's name in a map chosen by the origin station. Any failure in loading,
 * lookup or number parsing is caught and shown to the user as an alert dialog through the stored
 * Context, and the fare is left at 0.
 */
package za.co.cysato.gt.ui.helper;

import android.content.Context;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import za.co.cysato.gt.ui.entity.Fares;
import za.co.cysato.gt.ui.entity.Station;
import za.co.cysato.gt.ui.util.MessageUtil;

public class FareCalculationHelper {
	private static final String TAG = FareCalculationHelper.class.getSimpleName();
	/**
	 * Used both to open the fares asset and as the Context passed to MessageUtil when an error
	 * dialog is shown.
	 */
	private Context _context;
	
	/**
	 * Constructor
	 */
	public FareCalculationHelper (Context context) {
		this._context = context;
	}

    /**
     * Calculates bus fare
     */
    public int calculateBusFare(boolean returnJourney, int busType) {
        // The base is 12 for any busType other than 0, and 6 for busType 0.
        int fare = 12;
        if (busType == 0) { // Single bus fare
            fare = 6;
        }

        // busType 2 multiplies the base by 5 and busType 3 by 20; busType 0, 1 and any other value
        // keep the base unchanged. Example: busType 2 on a return journey gives 12 * 5 * 2 = 120.
        switch (busType) {
            case 2: // 5 days
                fare = fare * 5;
                break;
            case 3: // 22 days
                fare = fare * 20;
                break;
        }

        // Doubling is applied after the multi-day multiplier, so it scales the whole multi-day
        // amount.
        if (returnJourney) {
            fare = fare * 2;
        }

        return fare;
    }

	/**
	 * Calculates parking fare
	 */
	public int calculateParkingFare(boolean returnJourney, int ticketType, int parkingFareType, int days) {
		int parking = 0;
		int noOfTrips = 1;
		boolean standardParking = false;
		// Any ticketType other than 0 selects the first, lower rate of each pair below; ticketType
		// 0 selects the second, higher rate.
		if(ticketType != 0){
            standardParking = true;
        }

		// noOfTrips becomes 5 for ticketType 2 and 22 for ticketType 3, and stays 1 for any other
		// type.
		switch (ticketType) {
	        case 2: // 5 days
	        	noOfTrips = 5;
	            break;
            case 3: // 22 days
                noOfTrips = 22;
                break;
        }

		// A return journey doubles the trip count, so ticketType 3 with a return journey charges
		// for 44 trips.
		if(returnJourney){
			noOfTrips = 2 * noOfTrips;
		}

        // Rates per trip: first value with a rail ticket, second without
        switch (parkingFareType) {
            // A parkingFareType not listed below also leaves parking at 0, because no case
            // matches.
            case 0: // No parking required
                parking = 0;
                break;
            case 1: // 15 per trip
                parking = 15*noOfTrips;
                break;
            case 2: // (18/100)
                parking = ((standardParking) ? 18:100) * noOfTrips;
                break;
            case 3: // (55/200)
                // Example: ticketType 2 on a return journey with parkingFareType 3 gives noOfTrips
                // 10, and the first rate applies, so the charge is 55 * 10 = 550.
                parking = ((standardParking) ? 55:200) * noOfTrips;
                break;
            case 4: // (110/300)
                parking = ((standardParking) ? 110:300) * noOfTrips;
                break;
            case 5: // (165/400)
                parking = ((standardParking) ? 165:400) * noOfTrips;
                break;
            case 6: // (220/500)
                parking = ((standardParking) ? 220:500) * noOfTrips;
                break;
            case 7: // (275/600)
                parking = ((standardParking) ? 275:600) * noOfTrips;
                break;
            case 8: // (330/700)
                parking = ((standardParking) ? 330:700) * noOfTrips;
                break;
            case 9: // (385/800)
                parking = ((standardParking) ? 385:800) * noOfTrips;
                break;
            case 10: // (440/900)
                parking = ((standardParking) ? 440:900) * noOfTrips;
                break;
            case 11: // (495/1000)
                parking = ((standardParking) ? 495:1000) * noOfTrips;
                break;
            case 12: // (495/1000) per trip + 100 per day
                // Type 12 is the only case that reads days. It adds a flat 100 per day on top of
                // the per-trip charge. Example: ticketType 0, one way, days 3 gives 1000 * 1 + 3 *
                // 100 = 1300.
                int amount = 495;
                if(!standardParking) { amount = 1000; }
                parking = (amount * noOfTrips) + (days*100);
                break;
        }

		return parking;
	}
	
	/**
	 * Calculates single or return fare for the green line
	 */
	public int calculateGreenFare(Station from, Station to, int ticketType) {
		// fare stays 0 in three cases: a ticketType other than 0 or 1, an origin that matches none
		// of the constants in the chain, or a caught exception.
		int fare = 0;
		Fares fares = null;
		
		try {
			// The asset is read and parsed on every call. If getFaresFromFile returns null, the
			// map access below throws, and control lands in the catch block.
			fares = getFaresFromFile();
			switch (ticketType) {
		    	case 0: // Single
		    		// Picks the origin's green map by comparing from against each Station constant
		    		// in turn, then looks up the destination by its getName value. A missing key
		    		// yields null, which Integer.parseInt rejects with an exception. ORTAMBO reads
		    		// the shared ortambo map rather than a green one.
		    		fare = (from == Station.HATFIELD ) ? Integer.parseInt(fares.hatfieldGreen.get(to.getName())) 
		    		     : (from == Station.PRETORIA  ) ? Integer.parseInt(fares.pretoriaGreen.get(to.getName()))
		    		     : (from == Station.CENTURION ) ? Integer.parseInt(fares.centurionGreen.get(to.getName()))
		    			 : (from == Station.MIDRAND   ) ? Integer.parseInt(fares.midrandGreen.get(to.getName()))
		    		   	 : (from == Station.MARLBORO  ) ? Integer.parseInt(fares.marlboroGreen.get(to.getName()))
		    			 : (from == Station.SANDTON   ) ? Integer.parseInt(fares.sandtonGreen.get(to.getName()))
		    			 : (from == Station.ROSEBANK  ) ? Integer.parseInt(fares.rosebankGreen.get(to.getName()))
		    			 : (from == Station.PARK      ) ? Integer.parseInt(fares.parkGreen.get(to.getName()))
		    			 : (from == Station.RHODESFIELD) ? Integer.parseInt(fares.rhodesfieldGreen.get(to.getName()))
		    			 : (from == Station.ORTAMBO ? Integer.parseInt(fares.ortambo.get(to.getName())) : 0);
		        break;
		    	case 1: // Return
		    		 // A return fare is twice the single value from the same map. Example: a
		    		 // stored "20" gives 40.
		    		 fare = (from == Station.HATFIELD ) ? (2 * Integer.parseInt(fares.hatfieldGreen.get(to.getName()))) 
					     : (from == Station.PRETORIA  ) ? (2 * Integer.parseInt(fares.pretoriaGreen.get(to.getName())))
					     : (from == Station.CENTURION ) ? (2 * Integer.parseInt(fares.centurionGreen.get(to.getName())))
						 : (from == Station.MIDRAND   ) ? (2 * Integer.parseInt(fares.midrandGreen.get(to.getName())))
						 : (from == Station.MARLBORO  ) ? (2 * Integer.parseInt(fares.marlboroGreen.get(to.getName())))
						 : (from == Station.SANDTON   ) ? (2 * Integer.parseInt(fares.sandtonGreen.get(to.getName())))
						 : (from == Station.ROSEBANK  ) ? (2 * Integer.parseInt(fares.rosebankGreen.get(to.getName())))
						 : (from == Station.PARK      ) ? (2 * Integer.parseInt(fares.parkGreen.get(to.getName())))
						 : (from == Station.RHODESFIELD) ? (2 * Integer.parseInt(fares.rhodesfieldGreen.get(to.getName())))
						 : (from == Station.ORTAMBO ? (2 * Integer.parseInt(fares.ortambo.get(to.getName()))) : 0);
		        	break;
			}
		} catch (Exception e) {
			// Because the exception is thrown before fare is assigned, fare keeps its initial 0
			// and that is what the method returns after the alert.
			MessageUtil. alert(
					"If you want this issue corrected please send feedback via the feedback link",
					"An error occurred",
					this._context,
					android.R.drawable.ic_dialog_alert
			);
		}

		return fare;
	}
	
	/**
	 * Calculates single or return fare for the orange line
	 */
	public int calculateOrangeFare(Station from, Station to, int ticketType) {
		int fare = 0;
		Fares fares = null;
		
		try {
			// Loads the same fares asset as the green method and fails the same way into the catch
			// block below.
			fares = getFaresFromFile();
			switch (ticketType) {
		    	case 0: // Single
		    		// Same origin chain as the green method, but it reads the orange maps. ORTAMBO
		    		// again uses the shared ortambo map, so it gives the same value on every line.
		    		fare = (from == Station.HATFIELD ) ? Integer.parseInt(fares.hatfieldOrange.get(to.getName())) 
		    		     : (from == Station.PRETORIA  ) ? Integer.parseInt(fares.pretoriaOrange.get(to.getName()))
		    		     : (from == Station.CENTURION ) ? Integer.parseInt(fares.centurionOrange.get(to.getName()))
		    			 : (from == Station.MIDRAND   ) ? Integer.parseInt(fares.midrandOrange.get(to.getName()))
		    		   	 : (from == Station.MARLBORO  ) ? Integer.parseInt(fares.marlboroOrange.get(to.getName()))
		    			 : (from == Station.SANDTON   ) ? Integer.parseInt(fares.sandtonOrange.get(to.getName()))
		    			 : (from == Station.ROSEBANK  ) ? Integer.parseInt(fares.rosebankOrange.get(to.getName()))
		    			 : (from == Station.PARK      ) ? Integer.parseInt(fares.parkOrange.get(to.getName()))
		    			 : (from == Station.RHODESFIELD) ? Integer.parseInt(fares.rhodesfieldOrange.get(to.getName()))
		    			 : (from == Station.ORTAMBO ? Integer.parseInt(fares.ortambo.get(to.getName())) : 0);
		        break;
		    	case 1: // Return
		    		 // A return fare doubles the orange single value. Example: a stored "35" gives
		    		 // 70.
		    		 fare = (from == Station.HATFIELD ) ? (2 * Integer.parseInt(fares.hatfieldOrange.get(to.getName()))) 
					     : (from == Station.PRETORIA  ) ? (2 * Integer.parseInt(fares.pretoriaOrange.get(to.getName())))
					     : (from == Station.CENTURION ) ? (2 * Integer.parseInt(fares.centurionOrange.get(to.getName())))
						 : (from == Station.MIDRAND   ) ? (2 * Integer.parseInt(fares.midrandOrange.get(to.getName())))
						 : (from == Station.MARLBORO  ) ? (2 * Integer.parseInt(fares.marlboroOrange.get(to.getName())))
						 : (from == Station.SANDTON   ) ? (2 * Integer.parseInt(fares.sandtonOrange.get(to.getName())))
						 : (from == Station.ROSEBANK  ) ? (2 * Integer.parseInt(fares.rosebankOrange.get(to.getName())))
						 : (from == Station.PARK      ) ? (2 * Integer.parseInt(fares.parkOrange.get(to.getName())))
						 : (from == Station.RHODESFIELD) ? (2 * Integer.parseInt(fares.rhodesfieldOrange.get(to.getName())))
						 : (from == Station.ORTAMBO ? (2 * Integer.parseInt(fares.ortambo.get(to.getName()))) : 0);
		        	break;
			}
		} catch (Exception e) {
			// On any failure the user sees the same alert as on the other lines, and the method
			// returns 0.
			MessageUtil. alert(
					"If you want this issue corrected please send feedback via the feedback link",
					"An error occurred",
					this._context,
					android.R.drawable.ic_dialog_alert
			);
		}

		return fare;
	}

	/**
	 * Calculates single or return fare for the red line
	 */
	public int calculateRedFare(Station from, Station to, int ticketType) {
		int fare = 0;
		Fares fares = null;
		
		try {
			// The asset is parsed again here; no Fares instance is kept between calls or shared
			// between methods.
			fares = getFaresFromFile();
			switch (ticketType) {
		    	case 0: // Single
		    		// Red-line lookup keyed by the destination's getName value. An origin outside
		    		// the chain gives 0 with no alert, while a missing destination key raises an
		    		// exception and shows the alert.
		    		fare = (from == Station.HATFIELD ) ? Integer.parseInt(fares.hatfieldRed.get(to.getName())) 
		    		     : (from == Station.PRETORIA  ) ? Integer.parseInt(fares.pretoriaRed.get(to.getName()))
		    		     : (from == Station.CENTURION ) ? Integer.parseInt(fares.centurionRed.get(to.getName()))
		    			 : (from == Station.MIDRAND   ) ? Integer.parseInt(fares.midrandRed.get(to.getName()))
		    		   	 : (from == Station.MARLBORO  ) ? Integer.parseInt(fares.marlboroRed.get(to.getName()))
		    			 : (from == Station.SANDTON   ) ? Integer.parseInt(fares.sandtonRed.get(to.getName()))
		    			 : (from == Station.ROSEBANK  ) ? Integer.parseInt(fares.rosebankRed.get(to.getName()))
		    			 : (from == Station.PARK      ) ? Integer.parseInt(fares.parkRed.get(to.getName()))
		    			 : (from == Station.RHODESFIELD) ? Integer.parseInt(fares.rhodesfieldRed.get(to.getName()))
		    			 : (from == Station.ORTAMBO ? Integer.parseInt(fares.ortambo.get(to.getName())) : 0);
		        break;
		    	case 1: // Return
		    		 // A return fare doubles the red single value, with ORTAMBO once more taken
		    		 // from the shared ortambo map.
		    		 fare = (from == Station.HATFIELD ) ? (2 * Integer.parseInt(fares.hatfieldRed.get(to.getName()))) 
					     : (from == Station.PRETORIA  ) ? (2 * Integer.parseInt(fares.pretoriaRed.get(to.getName())))
					     : (from == Station.CENTURION ) ? (2 * Integer.parseInt(fares.centurionRed.get(to.getName())))
						 : (from == Station.MIDRAND   ) ? (2 * Integer.parseInt(fares.midrandRed.get(to.getName())))
						 : (from == Station.MARLBORO  ) ? (2 * Integer.parseInt(fares.marlboroRed.get(to.getName())))
						 : (from == Station.SANDTON   ) ? (2 * Integer.parseInt(fares.sandtonRed.get(to.getName())))
						 : (from == Station.ROSEBANK  ) ? (2 * Integer.parseInt(fares.rosebankRed.get(to.getName())))
						 : (from == Station.PARK      ) ? (2 * Integer.parseInt(fares.parkRed.get(to.getName())))
						 : (from == Station.RHODESFIELD) ? (2 * Integer.parseInt(fares.rhodesfieldRed.get(to.getName())))
						 : (from == Station.ORTAMBO ? (2 * Integer.parseInt(fares.ortambo.get(to.getName()))) : 0);
		        	break;
			}
		} catch (Exception e) {
			// The alert is raised from inside this method, so callers get 0 and cannot tell an
			// error apart from an origin that has no fare.
			MessageUtil. alert(
					"If you want this issue corrected please send feedback via the feedback link",
					"An error occurred",
					this._context,
					android.R.drawable.ic_dialog_alert
			);
		}
		
		return fare;
	}
	
	/**
	 * Calculates multi-day fares
	 */
	public int calculateFare(Station from, Station to, int ticketType) {
		// Only ticketType 2 and 3 are handled here. Any other type leaves the fare at 0, and
		// single and return fares come from the per-line methods instead.
		int fare = 0;
		Fares fares = null;
		
		try {
			fares = getFaresFromFile();
			
			switch (ticketType) {
		    	case 2: // 7 Days
		    		// The 7-day maps are chosen by origin alone, with no line colour. ORTAMBO
		    		// reads the same ortambo map that the single-fare lookups use.
		    		fare = (from == Station.HATFIELD   ) ? Integer.parseInt(fares.hatfield7day.get(to.getName())) 
		    		     : (from == Station.PRETORIA   ) ? Integer.parseInt(fares.pretoria7day.get(to.getName()))
		    		     : (from == Station.CENTURION  ) ? Integer.parseInt(fares.centurion7day.get(to.getName()))
		    			 : (from == Station.MIDRAND    ) ? Integer.parseInt(fares.midrand7day.get(to.getName()))
		    		   	 : (from == Station.MARLBORO   ) ? Integer.parseInt(fares.marlboro7day.get(to.getName()))
		    			 : (from == Station.SANDTON    ) ? Integer.parseInt(fares.sandton7day.get(to.getName()))
		    			 : (from == Station.ROSEBANK   ) ? Integer.parseInt(fares.rosebank7day.get(to.getName()))
		    			 : (from == Station.PARK       ) ? Integer.parseInt(fares.park7day.get(to.getName()))
		    			 : (from == Station.RHODESFIELD) ? Integer.parseInt(fares.rhodesfield7day.get(to.getName()))
		    			 : (from == Station.ORTAMBO    ? Integer.parseInt(fares.ortambo.get(to.getName())) : 0);
		        break;
		    	case 3: // 35 Days
		    		// Same origin chain as above, reading the 35-day maps. The value is taken as
		    		// stored, with no doubling or multiplying.
		    		fare = (from == Station.HATFIELD   ) ? Integer.parseInt(fares.hatfield35day.get(to.getName())) 
				     : (from == Station.PRETORIA   ) ? Integer.parseInt(fares.pretoria35day.get(to.getName()))
				     : (from == Station.CENTURION  ) ? Integer.parseInt(fares.centurion35day.get(to.getName()))
					 : (from == Station.MIDRAND    ) ? Integer.parseInt(fares.midrand35day.get(to.getName()))
				   	 : (from == Station.MARLBORO   ) ? Integer.parseInt(fares.marlboro35day.get(to.getName()))
					 : (from == Station.SANDTON    ) ? Integer.parseInt(fares.sandton35day.get(to.getName()))
					 : (from == Station.ROSEBANK   ) ? Integer.parseInt(fares.rosebank35day.get(to.getName()))
					 : (from == Station.PARK       ) ? Integer.parseInt(fares.park35day.get(to.getName()))
					 : (from == Station.RHODESFIELD) ? Integer.parseInt(fares.rhodesfield35day.get(to.getName()))
				     : (from == Station.ORTAMBO ? Integer.parseInt(fares.ortambo.get(to.getName())) : 0);
		        	break;		        	
			}
		} catch (Exception e) {
			MessageUtil. alert(
					"If you want this issue corrected please send feedback via the feedback link",
					"An error occurred",
					this._context,
					android.R.drawable.ic_dialog_alert
			);
		}
		
		return fare;
	}

	/**
	 * Deserialize json from file to Fares
	 * @return Fares
	 */
	private Fares getFaresFromFile() {
		// Returns null when anything below throws, including a missing asset or JSON that does not
		// parse.
		Fares fares = null;
		
		try {
            // UPPER_CAMEL_CASE maps a Java field such as hatfieldGreen to the JSON key
            // HatfieldGreen, so the keys in the asset must be capitalised that way for the fields
            // to fill.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

            // AssetManager.open throws an IOException when fares.txt is absent; the outer catch
            // logs it and the method returns null.
            InputStream in = this._context.getAssets().open("fares.txt");
			if (in != null) {
			    // Copies the text in 1024-character chunks into a StringWriter, decoding the bytes
			    // as UTF-8, until read returns -1.
			    Writer writer = new StringWriter();
				char buffer[] = new char[1024];
				
				try {
				    Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				    
				    int n;
				    while ((n = reader.read(buffer)) != -1) {
				        writer.write(buffer, 0, n);
				    }
				} finally {
				    // Closes the asset stream even when a read throws. The reader wrapped around
				    // it is not closed separately.
				    in.close();
				}
				
				String json = writer.toString();
				
				// Gson fills only the Fares fields whose capitalised names appear in the JSON. A
				// map with no matching key stays null, and using it later makes the fare methods
				// throw.
				fares = gson.fromJson(json, Fares.class);
			}
		} catch (Exception ex) {
			// The error is logged here and not passed on, so callers only see the failure when
			// they dereference the null result.
			Log.e(TAG, "ERROR", ex);
		}
		
		return fares;
	}

}
