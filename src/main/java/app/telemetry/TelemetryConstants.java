package app.telemetry;

import features.Feature2;

/**
 * Telemetry Constants
 *
 * This class defines constants used for telemetry features in the application.
 */
public abstract class TelemetryConstants {
	// Defines the telemetry feature
	public static final Feature2 telemetryFeature = new Feature2("CLIENT_TELEMETRY");
	// Defines an array of telemetry features
	public static final Feature2[] telemetryFeatures = new Feature2[] {telemetryFeature};
}
