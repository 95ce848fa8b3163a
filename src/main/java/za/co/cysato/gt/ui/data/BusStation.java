/*
 * Bus stop record of six string fields with value equality, a hash over the same fields and a
 * readable toString. Several accessors return the same field under a second name. getRoute matches
 * getBusRoute, and the methods ending in Copy return the same references the plain getters return,
 * not new values.
 */
package za.co.cysato.gt.ui.data;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable bus stop record.
 */
public final class BusStation {

    private final String busRoute;

    private final String currentTime;

    private final String latitude;

    private final String longitude;

    private final String description;

    private final String se;

    public BusStation(String busRoute, String currentTime, String latitude, String longitude, String description, String se) {
        this.busRoute = busRoute;
        this.currentTime = currentTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
        this.se = se;
    }

    /**
     * Getter for the {@code busRoute} field
     *
     * @return the bus route
     */
    public final String getBusRoute() {
        return this.busRoute;
    }

    /**
     * Getter for the {@code currentTime} field
     *
     * @return the {@code currentTime} value
     */
    public final String getCurrentTime() {
        return this.currentTime;
    }

    /**
     * Getter for the {@code latitude} field
     *
     * @return the latitude
     */
    public final String getLatitude() {
        return this.latitude;
    }

    /**
     * Getter for the {@code longitude} field
     *
     * @return the longitude
     */
    public final String getLongitude() {
        return this.longitude;
    }

    public final String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        // The same object gives true; an object that is not a BusStation, or null, gives false.
        // Otherwise all six fields are compared, with null equal only to null.
        if (this != o) {
            if (!(o instanceof BusStation)) {
                return false;
            }
            BusStation other = (BusStation) o;
            if (!Intrinsics.areEqual(this.busRoute, other.busRoute) ||
                !Intrinsics.areEqual(this.currentTime, other.currentTime) ||
                !Intrinsics.areEqual(this.latitude, other.latitude) ||
                !Intrinsics.areEqual(this.longitude, other.longitude) ||
                !Intrinsics.areEqual(this.description, other.description) ||
                !Intrinsics.areEqual(this.se, other.se)) {
                return false;
            }
        }
        return true;
    }

    public final String getSe() {
        return se;
    }

    public final String getRoute() {
        return this.busRoute;
    }

    public final String getLatitudeCopy() {
        return this.latitude;
    }

    public final String getLongitudeCopy() {
        return this.longitude;
    }

    @Override
    public int hashCode() {
        String busRoute = this.busRoute;
        // Null fields count as 0, and the running total is multiplied by 31 after each of the
        // first five fields; with only se set to "A" the hash is 65.
        int result = (busRoute != null ? busRoute.hashCode() : 0) * 31;
        String currentTime = this.currentTime;
        result = (result + (currentTime != null ? currentTime.hashCode() : 0)) * 31;
        String latitude = this.latitude;
        result = (result + (latitude != null ? latitude.hashCode() : 0)) * 31;
        String longitude = this.longitude;
        result = (result + (longitude != null ? longitude.hashCode() : 0)) * 31;
        String description = this.description;
        result = (result + (description != null ? description.hashCode() : 0)) * 31;
        String se = this.se;
        return result + (se != null ? se.hashCode() : 0);
    }

    public final String getDescriptionCopy() {
        return this.description;
    }

    @Override
    public String toString() {
        // currentTime is printed under the label ct, the same name its column has in the bus
        // station table.
        return "BusStation(busRoute=" + this.busRoute + ", ct=" + this.currentTime + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", description=" + this.description + ", se=" + this.se + ")";
    }
}
