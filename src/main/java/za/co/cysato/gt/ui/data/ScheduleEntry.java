/*
 * Immutable value describing one journey option as text: departure and arrival times with a cars
 * value for each end, plus arrival and departure times at a transfer point. equals and hashCode
 * cover all six fields. Entries can therefore serve as set members or map keys, and duplicates
 * collapse only when every field, including both transfer times, is identical.
 */
package za.co.cysato.gt.ui.data;

import java.util.Objects;

public final class ScheduleEntry {
    private final String fromCars;
    private final String fromTime;
    private final String toCars;
    private final String toTime;
    private final String transferArriveTime;
    private final String transferDepartTime;

    /**
     * Times and cars values are taken as given. Nothing checks their format or that arrival
     * follows departure, and any of them may be null.
     */
    public ScheduleEntry(String fromCars, String fromTime, String toCars, String toTime, String transferArriveTime, String transferDepartTime) {
        this.fromCars = fromCars;
        this.fromTime = fromTime;
        this.toCars = toCars;
        this.toTime = toTime;
        this.transferArriveTime = transferArriveTime;
        this.transferDepartTime = transferDepartTime;
    }

    public final String getFromCars() {
        return this.fromCars;
    }

    public final String getFromTime() {
        return this.fromTime;
    }

    public final String getToCars() {
        return this.toCars;
    }

    public final String getToTime() {
        return this.toTime;
    }

    public final String getTransferArriveTime() {
        return this.transferArriveTime;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScheduleEntry)) {
            return false;
        }
        ScheduleEntry that = (ScheduleEntry) other;
        // Times are compared as text, so "08:05" and "8:05" count as different times here.
        return Objects.equals(this.fromCars, that.fromCars)
                && Objects.equals(this.fromTime, that.fromTime)
                && Objects.equals(this.toCars, that.toCars)
                && Objects.equals(this.toTime, that.toTime)
                && Objects.equals(this.transferArriveTime, that.transferArriveTime)
                && Objects.equals(this.transferDepartTime, that.transferDepartTime);
    }

    public final String getTransferDepartTime() {
        return this.transferDepartTime;
    }

    @Override
    public int hashCode() {
        // Fields are folded in constructor order with a multiplier of 31, and a null counts as 0.
        // Reordering these lines changes every hash but keeps equals and hashCode consistent.
        int result = this.fromCars != null ? this.fromCars.hashCode() : 0;
        result = result * 31 + (this.fromTime != null ? this.fromTime.hashCode() : 0);
        result = result * 31 + (this.toCars != null ? this.toCars.hashCode() : 0);
        result = result * 31 + (this.toTime != null ? this.toTime.hashCode() : 0);
        result = result * 31 + (this.transferArriveTime != null ? this.transferArriveTime.hashCode() : 0);
        result = result * 31 + (this.transferDepartTime != null ? this.transferDepartTime.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "ScheduleEntry(fromCars=" + this.fromCars + ", fromTime=" + this.fromTime + ", toCars=" + this.toCars + ", toTime=" + this.toTime + ", transferArriveTime=" + this.transferArriveTime + ", transferDepartTime=" + this.transferDepartTime + ")";
    }

}
