/*
 * Immutable record of one search: the map id, the start and end stations by both name and id, and
 * the weekday. Every field takes part in equals and hashCode, so two searches count as the same
 * only when all six strings match.
 */
package za.co.cysato.gt.ui.data;

import java.util.Objects;

public final class SearchCache {
    private final String mapId;
    private final String fromStation;
    private final String toStation;
    private final String fromStationId;
    private final String toStationId;
    /**
     * weekday is part of the identity, so the same pair of stations searched on two weekdays gives
     * two distinct entries.
     */
    private final String weekday;

    /**
     * Names and ids are stored side by side with nothing tying them together, so a name that does
     * not match its id is kept as given.
     */
    public SearchCache(String mapId, String fromStation, String toStation, String fromStationId, String toStationId, String weekday) {
        this.mapId = mapId;
        this.fromStation = fromStation;
        this.toStation = toStation;
        this.fromStationId = fromStationId;
        this.toStationId = toStationId;
        this.weekday = weekday;
    }

    public final String getMapId() {
        return this.mapId;
    }

    public final String getFromStation() {
        return this.fromStation;
    }

    public final String getToStation() {
        return this.toStation;
    }

    public final String getFromStationId() {
        return this.fromStationId;
    }

    public final String getToStationId() {
        return this.toStationId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SearchCache)) {
            return false;
        }
        SearchCache that = (SearchCache) other;
        // Display names are compared as well as ids, so renaming a station makes an older entry
        // with the same ids unequal to a new one.
        return Objects.equals(this.mapId, that.mapId)
                && Objects.equals(this.fromStation, that.fromStation)
                && Objects.equals(this.toStation, that.toStation)
                && Objects.equals(this.fromStationId, that.fromStationId)
                && Objects.equals(this.toStationId, that.toStationId)
                && Objects.equals(this.weekday, that.weekday);
    }

    public final String getWeekday() {
        return this.weekday;
    }

    @Override
    public int hashCode() {
        // A null field counts as 0 in the hash, so entries with missing values can still be
        // hashed.
        int result = this.mapId != null ? this.mapId.hashCode() : 0;
        result = result * 31 + (this.fromStation != null ? this.fromStation.hashCode() : 0);
        result = result * 31 + (this.toStation != null ? this.toStation.hashCode() : 0);
        result = result * 31 + (this.fromStationId != null ? this.fromStationId.hashCode() : 0);
        result = result * 31 + (this.toStationId != null ? this.toStationId.hashCode() : 0);
        result = result * 31 + (this.weekday != null ? this.weekday.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "SearchCache(mapId=" + this.mapId + ", fromStation=" + this.fromStation + ", toStation=" + this.toStation + ", fromStationId=" + this.fromStationId + ", toStationId=" + this.toStationId + ", weekday=" + this.weekday + ")";
    }

}
