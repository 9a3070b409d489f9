/*
 * Spherical-earth helpers. distance returns the great-circle length between two latitude/longitude
 * pairs given in degrees, scaled by EARTH_RADIUS. gps2d returns the bearing in degrees from point
 * A to point B, normalised to [0,360).
 */
package com.galnero.car;

public class FindCarFunction {
	/**
	 * 
	 * get the distance from map between two geopoints
	 * 
	 * @param latitude_a
	 * @param longitude_a
	 * @param latitude_b
	 * @param longitude_b
	 * @return double
	 */
	public static double distance(double latitude_a, double longitude_a,
			double latitude_b, double longitude_b) {
		double radLat1 = (latitude_a * Math.PI / 180.0);
		double radLat2 = (latitude_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (longitude_a - longitude_b) * Math.PI / 180.0;
		// Haversine formula for the central angle in radians.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimals, so 12.345678 becomes 123456.78, then 123457, then 12.3457.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}
	
	public static double gps2d(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLatA = Math.PI * lat_a / 180;
		double radLngA = Math.PI * lng_a / 180;
		double radLatB = Math.PI * lat_b / 180;
		double radLngB = Math.PI * lng_b / 180;
		// cosine of the central angle between the two points
		double cosAngle = Math.sin(radLatA) * Math.sin(radLatB)
				+ Math.cos(radLatA) * Math.cos(radLatB)
				* Math.cos(radLngB - radLngA);
		// When the two points coincide, both sinAngle and the sine of the longitude difference are
		// 0, so the quotient below is NaN and so is the bearing.
		double sinAngle = Math.sqrt(1 - cosAngle * cosAngle);
		// asin only returns -90 to 90 degrees. The branch below reflects the result when B lies
		// south of A.
		double bearing = Math.asin(Math.cos(radLatB)
				* Math.sin(radLngB - radLngA) / sinAngle) * 180 / Math.PI;
		bearing = (bearing + 360) % 360;
		if (radLatA > radLatB) {
			// For a point due south, the longitude difference is 0, so the bearing starts at 0 and
			// is reflected to 180.
			bearing = 180 - bearing;
			bearing = (bearing + 360) % 360;
		}
		return bearing;
	}
	
	/**
	 * WGS84 equatorial radius in metres, so distance returns metres.
	 */
	public static final double EARTH_RADIUS = 6378137.0;
}
