/*
 * Answers Robolectric's Geocoder calls from Places. A name search inside a bounding box and a
 * reverse lookup by coordinates both pass their arguments straight to Places and turn each
 * returned place into an Address.
 */
package za.co.cysato.gt.ui;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.Places;

/**
 * Binds the device's Geocoder to the geocoding stand-in (stubs/standin/Places) for every run,
 * the start and the tests alike (robolectric.properties names it).
 */
@Implements(Geocoder.class)
public class StandInGeocoder {

    @Implementation
    protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
        return addresses(Places.named(name, max, south, west, north, east));
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int max) {
        return addresses(Places.near(latitude, longitude, max));
    }

    private static List<Address> addresses(List<Places.Place> places) {
        return places.stream().map(place -> {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, place.address);
            address.setLatitude(place.latitude);
            address.setLongitude(place.longitude);
            return address;
        }).collect(Collectors.toList());
    }
}
