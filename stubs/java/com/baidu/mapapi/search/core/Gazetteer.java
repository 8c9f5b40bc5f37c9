// Stand-in for the Baidu search service's place data: the places of the gazetteer file (city,district,name,lat,lon a line).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Gazetteer {
	public static class Place {
		public final String city, district, name;
		public final LatLng pt;

		Place(String city, String district, String name, LatLng pt) {
			this.city = city;
			this.district = district;
			this.name = name;
			this.pt = pt;
		}

		/** True when the place lies in the given city; "北京" and "北京市" are the same city. */
		public boolean inCity(String c) {
			return c != null && trim(city).equals(trim(c.trim()));
		}

		private static String trim(String c) {
			return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
		}
	}

	private static List<Place> sPlaces;

	/** The places of the file named by the system property parking.gazetteer, else stubs/gazetteer.txt. */
	public static synchronized List<Place> places() {
		if (sPlaces == null) {
			List<Place> places = new ArrayList<Place>();
			String file = System.getProperty("parking.gazetteer", "stubs/gazetteer.txt");
			try {
				for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
					String[] f = line.trim().split(",");
					if (f.length == 5) {
						places.add(new Place(f[0], f[1], f[2], new LatLng(
								Double.parseDouble(f[3]), Double.parseDouble(f[4]))));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("gazetteer not readable: " + file, e);
			}
			sPlaces = places;
		}
		return sPlaces;
	}

	/** The place nearest to the point, or null when there is none. */
	public static Place nearest(LatLng p) {
		Place best = null;
		double bestD = Double.MAX_VALUE;
		double k = Math.cos(Math.toRadians(p.latitude));
		for (Place place : places()) {
			double dy = place.pt.latitude - p.latitude;
			double dx = (place.pt.longitude - p.longitude) * k;
			double d = dx * dx + dy * dy;
			if (d < bestD) {
				bestD = d;
				best = place;
			}
		}
		return best;
	}
}
