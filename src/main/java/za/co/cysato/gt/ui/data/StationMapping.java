/*
 * Holds a description, id, name and order for one station mapping, with value equality over those
 * four fields.
 */
package za.co.cysato.gt.ui.data;

import java.util.Objects;

/**
 * No constructor or setter is declared, and the fields are not final. The shown code never assigns
 * them, so an instance built with new StationMapping() reports null for all four.
 */
public final class StationMapping {
    private String description;
    private String id;
    private String name;
    private String order;

    public final String getDescription() {
        return this.description;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getOrder() {
        return this.order;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The check is on StationMapping itself, so a FareType holding the same four strings is
        // never equal to it.
        if (!(other instanceof StationMapping)) {
            return false;
        }
        StationMapping that = (StationMapping) other;
        return Objects.equals(this.description, that.description)
                && Objects.equals(this.id, that.id)
                && Objects.equals(this.name, that.name)
                && Objects.equals(this.order, that.order);
    }

    @Override
    public int hashCode() {
        int result = this.description != null ? this.description.hashCode() : 0;
        result = result * 31 + (this.id != null ? this.id.hashCode() : 0);
        result = result * 31 + (this.name != null ? this.name.hashCode() : 0);
        result = result * 31 + (this.order != null ? this.order.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "StationMapping(description=" + this.description + ", id=" + this.id + ", name=" + this.name + ", order=" + this.order + ")";
    }

}
