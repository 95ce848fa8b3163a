/*
 * Immutable record of one station: address, fare calculator id, id, coordinates, full name and
 * short name, all as strings. Four getters are aliases that return the same fields as other
 * getters, so callers may use either name. equals and hashCode cover all seven fields.
 */
package za.co.cysato.gt.ui.data;

import java.util.Objects;

public final class TrainStation {
    private final String address;
    private final String fareCalculatorId;
    private final String id;
    /**
     * Latitude and longitude stay as text and are never parsed here, so any numeric use needs a
     * conversion by the caller. As text, "-33.9" and "-33.90" compare unequal.
     */
    private final String latitude;
    private final String longitude;
    private final String name;
    private final String shortName;

    /**
     * Parameter order is address, fareCalculatorId, id, latitude, longitude, name, shortName.
     * Swapping latitude and longitude, or id and fareCalculatorId, still compiles.
     */
    public TrainStation(String address, String fareCalculatorId, String id, String latitude, String longitude, String name, String shortName) {
        this.address = address;
        this.fareCalculatorId = fareCalculatorId;
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.shortName = shortName;
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getFareCalculatorId() {
        return this.fareCalculatorId;
    }

    public final String getId() {
        return this.id;
    }

    public final String getLatitude() {
        return this.latitude;
    }

    public final String getLongitude() {
        return this.longitude;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TrainStation)) {
            return false;
        }
        TrainStation that = (TrainStation) other;
        return Objects.equals(this.address, that.address)
                && Objects.equals(this.fareCalculatorId, that.fareCalculatorId)
                && Objects.equals(this.id, that.id)
                && Objects.equals(this.latitude, that.latitude)
                && Objects.equals(this.longitude, that.longitude)
                && Objects.equals(this.name, that.name)
                && Objects.equals(this.shortName, that.shortName);
    }

    public final String getName() {
        return this.name;
    }

    public final String getShortName() {
        return this.shortName;
    }

    /**
     * Returns the same field as getAddress.
     */
    public final String getStationAddress() {
        return this.address;
    }

    @Override
    public int hashCode() {
        // A null field counts as 0. The coordinates are part of the hash, so a station whose
        // coordinate text changes gets a different hash and no longer equals its earlier copy.
        int result = this.address != null ? this.address.hashCode() : 0;
        result = result * 31 + (this.fareCalculatorId != null ? this.fareCalculatorId.hashCode() : 0);
        result = result * 31 + (this.id != null ? this.id.hashCode() : 0);
        result = result * 31 + (this.latitude != null ? this.latitude.hashCode() : 0);
        result = result * 31 + (this.longitude != null ? this.longitude.hashCode() : 0);
        result = result * 31 + (this.name != null ? this.name.hashCode() : 0);
        result = result * 31 + (this.shortName != null ? this.shortName.hashCode() : 0);
        return result;
    }

    /**
     * These three return the same fields as getLatitude, getLongitude and getName, and none of
     * them formats or converts the value.
     */
    public final String getLatitudeText() {
        return this.latitude;
    }

    public final String getLongitudeText() {
        return this.longitude;
    }

    public final String getNameText() {
        return this.name;
    }

    public String toString() {
        return "TrainStation(address=" + this.address + ", fareCalculatorId=" + this.fareCalculatorId + ", id=" + this.id + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", name=" + this.name + ", shortName=" + this.shortName + ")";
    }

}
