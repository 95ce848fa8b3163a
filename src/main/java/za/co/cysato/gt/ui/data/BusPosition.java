/*
 * Holds one bus position as nine string fields and gives it value semantics. Only the formatted
 * timestamp, latitude and longitude have getters; the other fields are read only by equals,
 * hashCode and toString. All three of those cover the same nine fields, so equal objects always
 * hash alike.
 */
package za.co.cysato.gt.ui.data;

import kotlin.jvm.internal.Intrinsics;

public final class BusPosition {

    private final String busId;

    private final String currentSegment;

    private final String formattedLastModified;

    private final String heading;

    private final String lastModified;

    /**
     * The coordinates are kept as strings; nothing here parses or validates them.
     */
    private final String latitude;

    private final String longitude;

    private final String remainOnSegment;

    private final String routeCode;

    /**
     * Every argument may be null; the constructor performs no checks.
     */
    public BusPosition(String busId, String currentSegment, String formattedLastModified, String heading,
                       String lastModified, String latitude, String longitude, String remainOnSegment,
                       String routeCode) {
        this.busId = busId;
        this.currentSegment = currentSegment;
        this.formattedLastModified = formattedLastModified;
        this.heading = heading;
        this.lastModified = lastModified;
        this.latitude = latitude;
        this.longitude = longitude;
        this.remainOnSegment = remainOnSegment;
        this.routeCode = routeCode;
    }

    /**
     * Getter for the {@code formattedLastModified} field
     *
     * @return the formatted last modified time
     */
    public final String getFormattedLastModified() {
        return formattedLastModified;
    }

    /**
     * Getter for the {@code latitude} field
     *
     * @return the latitude of the bus
     */
    public final String getLatitude() {
        return latitude;
    }

    /**
     * Getter for the {@code longitude} field
     *
     * @return the longitude of the bus
     */
    public final String getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        // The same object returns true at once. Otherwise any object that is not a BusPosition,
        // including null, is unequal, and the nine fields must then match one by one, with null
        // equal only to null.
        if (this != o) {
            if (!(o instanceof BusPosition)) {
                return false;
            }
            BusPosition other = (BusPosition) o;
            if (!Intrinsics.areEqual(this.busId, other.busId) ||
                !Intrinsics.areEqual(this.currentSegment, other.currentSegment) ||
                !Intrinsics.areEqual(this.formattedLastModified, other.formattedLastModified) ||
                !Intrinsics.areEqual(this.heading, other.heading) ||
                !Intrinsics.areEqual(this.lastModified, other.lastModified) ||
                !Intrinsics.areEqual(this.latitude, other.latitude) ||
                !Intrinsics.areEqual(this.longitude, other.longitude) ||
                !Intrinsics.areEqual(this.remainOnSegment, other.remainOnSegment) ||
                !Intrinsics.areEqual(this.routeCode, other.routeCode)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        String busId = this.busId;
        // Each field's hash, or 0 for null, is added and the running total is multiplied by 31
        // before the next field, with int overflow wrapping silently. For example, if only
        // routeCode is set, to "A", the result is 65. If only busId is "A", the result is 65 times
        // 31 to the eighth power, wrapped to 32 bits.
        int result = (busId != null ? busId.hashCode() : 0) * 31;
        String currentSegment = this.currentSegment;
        result = (result + (currentSegment != null ? currentSegment.hashCode() : 0)) * 31;
        String formattedLastModified = this.formattedLastModified;
        result = (result + (formattedLastModified != null ? formattedLastModified.hashCode() : 0)) * 31;
        String heading = this.heading;
        result = (result + (heading != null ? heading.hashCode() : 0)) * 31;
        String lastModified = this.lastModified;
        result = (result + (lastModified != null ? lastModified.hashCode() : 0)) * 31;
        String latitude = this.latitude;
        result = (result + (latitude != null ? latitude.hashCode() : 0)) * 31;
        String longitude = this.longitude;
        result = (result + (longitude != null ? longitude.hashCode() : 0)) * 31;
        String remainOnSegment = this.remainOnSegment;
        result = (result + (remainOnSegment != null ? remainOnSegment.hashCode() : 0)) * 31;
        String routeCode = this.routeCode;
        return result + (routeCode != null ? routeCode.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Prints all nine fields, with null ones shown as the text null; the labels are spelled
        // exactly as written here.
        return "BusPosition(busId=" + this.busId + ", currentSegment=" + this.currentSegment + ", formattedLastModified=" + this.formattedLastModified + ", heading=" + this.heading + ", lastModified=" + this.lastModified + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", remainonsegment=" + this.remainOnSegment + ", routecode=" + this.routeCode + ")";
    }
}
