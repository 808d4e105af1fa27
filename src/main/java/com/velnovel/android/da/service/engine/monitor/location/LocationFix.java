package com.velnovel.android.da.service.engine.monitor.location;

/**
 * A geographic location fix with optional metadata.
 */

public final class LocationFix {
    public final double latitude;
    public final double longitude;

    /**
     * Precision level of the location data.
     */
    final int precisionLevel;

    /**
     * The estimated horizontal accuracy of this location fix, in meters.
     */
    final float accuracy;

    /**
     * The altitude, in meters above sea level; 0 if not set.
     */
    private final double altitude;

    /**
     * The name of the provider that generated this fix.
     */
    private final String provider;

    /**
     * The UTC time of this fix, in milliseconds since January 1, 1970; 0 if not set.
     */
    private final long time;

    /**
     * The speed, in meters/second over ground; 0 if not set.
     */
    private final float speed;

    LocationFix(Builder builder) {
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.precisionLevel = builder.precisionLevel;
        this.accuracy = builder.accuracy;
        this.altitude = builder.altitude;
        this.provider = builder.provider;
        this.time = builder.time;
        this.speed = builder.speed;
    }

    /**
     * @return the latitude in millionths of a degree
     */
    public final int getLatitudeE6() {
        // The cast truncates toward zero: 1.5 gives 1500000, and -0.0000015 gives -1, not -2.
        return (int) (latitude * 1E6);
    }

    /**
     * @return the longitude in millionths of a degree
     */
    public final int getLongitudeE6() {
        return (int) (longitude * 1E6);
    }

    @Override
    public final String toString() {
        return String.format("(%f, %f, %f)", latitude, longitude, accuracy);
    }

    /**
     * A builder used to create LocationFix objects.
     */
    public static final class Builder {
        final double latitude;
        final double longitude;
        final int precisionLevel;
        float accuracy;
        /**
         * Fields the caller leaves unset stay zero, or the empty string for provider.
         */
        double altitude = 0;
        String provider = "";
        long time = 0;
        float speed = 0;

        public Builder(double latitude, double longitude, int precisionLevel) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.precisionLevel = precisionLevel;
        }

        public Builder(int latitude, int longitude, int precisionLevel) {
            // Takes millionths of a degree. The division is done in double, so every
            // significant digit of the integer input is kept.
            this.latitude = latitude / 1E6;
            this.longitude = longitude / 1E6;
            this.precisionLevel = precisionLevel;
        }

        public final LocationFix build() {
            return new LocationFix(this);
        }
    }
}
