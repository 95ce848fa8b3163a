/*
 * Wraps a single value of any type and passes equality and hashing on to that value.
 */
package za.co.cysato.gt.ui.data;

import java.util.Objects;

public final class Response {
    private final Object any;

    public Response(Object any) {
        this.any = any;
    }

    public final Object getAny() {
        return this.any;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Response)) {
            return false;
        }
        Response that = (Response) other;
        return Objects.equals(this.any, that.any);
    }

    @Override
    public int hashCode() {
        // A null wrapped value hashes to 0, and two Responses holding null are equal, which
        // matches the Objects.equals check above.
        return this.any != null ? this.any.hashCode() : 0;
    }

    public String toString() {
        return "Response(any=" + this.any + ")";
    }
}
