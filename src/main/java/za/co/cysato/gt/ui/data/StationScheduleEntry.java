/*
 * Immutable record pairing a station with a route, a schedule time and a weekday, plus an id, a
 * sequence and a cars value, all as strings. Equality and hashing use all seven fields.
 */
package za.co.cysato.gt.ui.data;

import java.util.Objects;

public final class StationScheduleEntry {
    /**
     * sequence is text as well, so ordering entries by it as a String would put "10" before "9".
     */
    private final String cars;
    private final String id;
    private final String routeId;
    private final String scheduleTime;
    private final String sequence;
    private final String stationId;
    private final String weekday;

    /**
     * Takes seven String parameters in a fixed order: cars, id, routeId, scheduleTime, sequence,
     * stationId, weekday. Two swapped arguments still compile, so callers must follow this order
     * exactly.
     */
    public StationScheduleEntry(String cars,
                                String id,
                                String routeId,
                                String scheduleTime,
                                String sequence,
                                String stationId,
                                String weekday) {
        this.cars = cars;
        this.id = id;
        this.routeId = routeId;
        this.scheduleTime = scheduleTime;
        this.sequence = sequence;
        this.stationId = stationId;
        this.weekday = weekday;
    }

    public final String getCars() {
        return this.cars;
    }

    public final String getId() {
        return this.id;
    }

    public final String getRouteId() {
        return this.routeId;
    }

    public final String getScheduleTime() {
        return this.scheduleTime;
    }

    public final String getSequence() {
        return this.sequence;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StationScheduleEntry)) {
            return false;
        }
        StationScheduleEntry that = (StationScheduleEntry) other;
        // The id field is compared along with the rest. Two rows with the same station, route,
        // time and weekday but different ids are therefore unequal, and a set keeps both.
        return Objects.equals(this.cars, that.cars)
                && Objects.equals(this.id, that.id)
                && Objects.equals(this.routeId, that.routeId)
                && Objects.equals(this.scheduleTime, that.scheduleTime)
                && Objects.equals(this.sequence, that.sequence)
                && Objects.equals(this.stationId, that.stationId)
                && Objects.equals(this.weekday, that.weekday);
    }

    public final String getStationId() {
        return this.stationId;
    }

    public final String getWeekday() {
        return this.weekday;
    }

    @Override
    public int hashCode() {
        // Uses the same 31-multiplier scheme in the same field order as equals, with null counting
        // as 0. For example, an entry whose only non-null field is weekday "a" hashes to 97.
        int result = this.cars != null ? this.cars.hashCode() : 0;
        result = result * 31 + (this.id != null ? this.id.hashCode() : 0);
        result = result * 31 + (this.routeId != null ? this.routeId.hashCode() : 0);
        result = result * 31 + (this.scheduleTime != null ? this.scheduleTime.hashCode() : 0);
        result = result * 31 + (this.sequence != null ? this.sequence.hashCode() : 0);
        result = result * 31 + (this.stationId != null ? this.stationId.hashCode() : 0);
        result = result * 31 + (this.weekday != null ? this.weekday.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "StationScheduleEntry(cars=" + this.cars + ", id=" + this.id + ", routeId=" + this.routeId + ", scheduleTime=" + this.scheduleTime + ", sequence=" + this.sequence + ", stationId=" + this.stationId + ", weekday=" + this.weekday + ")";
    }
}
