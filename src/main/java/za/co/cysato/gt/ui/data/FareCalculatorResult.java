/*
 * Immutable value holding one fare calculation as thirteen strings: totals, per-item fares,
 * discount rates, colour labels, notes and a full message. Values are only stored and handed back,
 * and nothing here parses, formats or checks them. equals, hashCode and toString each cover all
 * thirteen fields in declaration order. A new field must be added to the constructor and to all
 * three methods, so that equal objects still hash alike.
 */
package za.co.cysato.gt.ui.data;

import java.util.Objects;

public final class FareCalculatorResult {
    /**
     * All values are kept as text, so equality is textual: a total of "10" and one of "10.00" make
     * two results unequal even if they mean the same amount.
     */
    private final String additionalFareTotal;
    private final String busFareEach;
    private final String fareCalcNotes;
    private final String fareTotal;
    private final String fullMessageText;
    private final String greenFareDiscountRate;
    private final String greenFareLabel;
    private final String greenFareTotal;
    private final String offPeakDiscountRate;
    private final String offPeakFareTotal;
    private final String orangeFareLabel;
    private final String parkingFareEach;
    private final String redFareLabel;

    /**
     * The arguments are positional and all of type String, so two swapped values still compile.
     * They follow the alphabetical order of the fields, and null is accepted for any of them.
     */
    public FareCalculatorResult(String additionalFareTotal, String busFareEach, String fareCalcNotes, String fareTotal, String fullMessageText, String greenFareDiscountRate, String greenFareLabel, String greenFareTotal, String offPeakDiscountRate, String offPeakFareTotal, String orangeFareLabel, String parkingFareEach, String redFareLabel) {
        this.additionalFareTotal = additionalFareTotal;
        this.busFareEach = busFareEach;
        this.fareCalcNotes = fareCalcNotes;
        this.fareTotal = fareTotal;
        this.fullMessageText = fullMessageText;
        this.greenFareDiscountRate = greenFareDiscountRate;
        this.greenFareLabel = greenFareLabel;
        this.greenFareTotal = greenFareTotal;
        this.offPeakDiscountRate = offPeakDiscountRate;
        this.offPeakFareTotal = offPeakFareTotal;
        this.orangeFareLabel = orangeFareLabel;
        this.parkingFareEach = parkingFareEach;
        this.redFareLabel = redFareLabel;
    }

    public final String getAdditionalFareTotal() {
        return this.additionalFareTotal;
    }

    public final String getBusFareEach() {
        return this.busFareEach;
    }

    public final String getFareCalcNotes() {
        return this.fareCalcNotes;
    }

    public final String getFareTotal() {
        return this.fareTotal;
    }

    public final String getFullMessageText() {
        return this.fullMessageText;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The class is final, so no subclass can make this instanceof test asymmetric. A null or
        // any other type returns false here.
        if (!(other instanceof FareCalculatorResult)) {
            return false;
        }
        FareCalculatorResult that = (FareCalculatorResult) other;
        // Objects.equals treats two nulls as equal and a null against a value as unequal, so
        // partly filled results still compare without throwing.
        return Objects.equals(this.additionalFareTotal, that.additionalFareTotal)
                && Objects.equals(this.busFareEach, that.busFareEach)
                && Objects.equals(this.fareCalcNotes, that.fareCalcNotes)
                && Objects.equals(this.fareTotal, that.fareTotal)
                && Objects.equals(this.fullMessageText, that.fullMessageText)
                && Objects.equals(this.greenFareDiscountRate, that.greenFareDiscountRate)
                && Objects.equals(this.greenFareLabel, that.greenFareLabel)
                && Objects.equals(this.greenFareTotal, that.greenFareTotal)
                && Objects.equals(this.offPeakDiscountRate, that.offPeakDiscountRate)
                && Objects.equals(this.offPeakFareTotal, that.offPeakFareTotal)
                && Objects.equals(this.orangeFareLabel, that.orangeFareLabel)
                && Objects.equals(this.parkingFareEach, that.parkingFareEach)
                && Objects.equals(this.redFareLabel, that.redFareLabel);
    }

    public final String getGreenFareDiscountRate() {
        return this.greenFareDiscountRate;
    }

    public final String getGreenFareLabel() {
        return this.greenFareLabel;
    }

    public final String getGreenFareTotal() {
        return this.greenFareTotal;
    }

    @Override
    public int hashCode() {
        // Builds the usual 31-multiplier hash, with a null field counting as 0. Worked example: if
        // only redFareLabel is set, to "a", every earlier step yields 0 and the result is
        // "a".hashCode(), which is 97. A value in an earlier field is multiplied by 31 once for
        // each later field, wrapping on int overflow, so field order changes the hash.
        int result = this.additionalFareTotal != null ? this.additionalFareTotal.hashCode() : 0;
        result = result * 31 + (this.busFareEach != null ? this.busFareEach.hashCode() : 0);
        result = result * 31 + (this.fareCalcNotes != null ? this.fareCalcNotes.hashCode() : 0);
        result = result * 31 + (this.fareTotal != null ? this.fareTotal.hashCode() : 0);
        result = result * 31 + (this.fullMessageText != null ? this.fullMessageText.hashCode() : 0);
        result = result * 31 + (this.greenFareDiscountRate != null ? this.greenFareDiscountRate.hashCode() : 0);
        result = result * 31 + (this.greenFareLabel != null ? this.greenFareLabel.hashCode() : 0);
        result = result * 31 + (this.greenFareTotal != null ? this.greenFareTotal.hashCode() : 0);
        result = result * 31 + (this.offPeakDiscountRate != null ? this.offPeakDiscountRate.hashCode() : 0);
        result = result * 31 + (this.offPeakFareTotal != null ? this.offPeakFareTotal.hashCode() : 0);
        result = result * 31 + (this.orangeFareLabel != null ? this.orangeFareLabel.hashCode() : 0);
        result = result * 31 + (this.parkingFareEach != null ? this.parkingFareEach.hashCode() : 0);
        result = result * 31 + (this.redFareLabel != null ? this.redFareLabel.hashCode() : 0);
        return result;
    }

    public final String getOffPeakDiscountRate() {
        return this.offPeakDiscountRate;
    }

    public final String getOffPeakFareTotal() {
        return this.offPeakFareTotal;
    }

    public final String getOrangeFareLabel() {
        return this.orangeFareLabel;
    }

    public final String getParkingFareEach() {
        return this.parkingFareEach;
    }

    public final String getRedFareLabel() {
        return this.redFareLabel;
    }

    /**
     * Prints every field, showing nulls as "null". fullMessageText is included whole, so the
     * string can be long.
     */
    public String toString() {
        return "FareCalculatorResult(additionalFareTotal=" + this.additionalFareTotal + ", busFareEach=" + this.busFareEach + ", fareCalcNotes=" + this.fareCalcNotes + ", fareTotal=" + this.fareTotal + ", fullMessageText=" + this.fullMessageText + ", greenFareDiscountRate=" + this.greenFareDiscountRate + ", greenFareLabel=" + this.greenFareLabel + ", greenFareTotal=" + this.greenFareTotal + ", offPeakDiscountRate=" + this.offPeakDiscountRate + ", offPeakFareTotal=" + this.offPeakFareTotal + ", orangeFareLabel=" + this.orangeFareLabel + ", parkingFareEach=" + this.parkingFareEach + ", redFareLabel=" + this.redFareLabel + ")";
    }
}
