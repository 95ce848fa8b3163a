package za.co.cysato.gt.ui.api;

import android.content.Context;

/**
 * Picks the BusDataSource implementation from an integer type code.
 */
public final class DataSourceFactory {

    public static final class Companion {
        public final int getDefaultType() {
            return DataSourceFactory.getDefaultType();
        }

        // Unknown types fall back to the default source
        public final BusDataSource createDataSource(int type, Context context) {
            // Type 0 gives TransitRepository and type 1 gives GautrainRemoteRepository; any other
            // value also yields TransitRepository, and each call builds a new instance.
            return type == this.getDefaultType()?new TransitRepository(context):(type == this.getAlternateType()?new GautrainRemoteRepository(context):new TransitRepository(context));
        }

        public final int getAlternateType() {
            return DataSourceFactory.getAlternateType();
        }

        private Companion() {
        }
    }

    private static final int defaultType = 0;
    /**
     * Compared against the requested type, so changing it changes which code selects the remote
     * source.
     */
    private static int alternateType = 1;
    public static final DataSourceFactory.Companion Companion;

    public static final int getDefaultType() {
        return defaultType;
    }

    public static final int getAlternateType() {
        return alternateType;
    }

    static {
        Companion = new DataSourceFactory.Companion();
    }
}
