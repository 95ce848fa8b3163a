/*
 * Immutable record of one fare type, holding a description, id, name and order, all as strings.
 * equals and hashCode both use all four fields, so two fare types match only when every field
 * matches textually, nulls included.
 */
package za.co.cysato.gt.ui.data;

import java.util.Objects;

public final class FareType {
    private final String description;
    private final String id;
    private final String name;
    /**
     * order is held as text, so a String comparison on it would put "10" before "2".
     */
    private final String order;

    /**
     * All four arguments are Strings, so swapping two of them, such as id and name, still
     * compiles. They must be passed in the order description, id, name, order.
     */
    public FareType(String description, String id, String name, String order) {
        this.description = description;
        this.id = id;
        this.name = name;
        this.order = order;
    }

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
        if (!(other instanceof FareType)) {
            return false;
        }
        FareType that = (FareType) other;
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
        return "FareType(description=" + this.description + ", id=" + this.id + ", name=" + this.name + ", order=" + this.order + ")";
    }

}
