/*
 * Keeps a list of repair stations read from HomeRepairStation.json, and answers lookups over it.
 * The list comes from app private storage when that file is present and from the bundled assets
 * otherwise. saveStationsToFile copies the reply text held in SaleRequest.jsonData into private
 * storage, so it saves nothing until a 001 reply has been stored there. findStations loads the
 * list lazily into the stations field on first use; loadStations also overwrites that field.
 * groupStations, citiesOf and provincesOf work only on the list passed to them.
 */
package com.ralsadex.account.activity.sale.homestat;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.account.activity.sale.bean.HomeStatInfo;
import com.ralsadex.framework.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SaleDataManager {

	private List<HomeStatInfo> stations;
	private Context context;
	private String stationJson;

	
	public SaleDataManager(Context context) {
		this.context = context;
	}
	
	 /**
	  * Returns null when no reply text is cached yet; each call builds a fresh stream over that
	  * text.
	  */
	 public InputStream openCachedStream() {
    	 return new StationParser().openCachedStream();
    }
		
    /**
     * A station matches when its address contains the name, or when its city or service address
     * equals it exactly; provinceName is not used. For example, a station whose city is "X" is
     * found by "X" even if its address lacks it. An empty name matches every station with a
     * non-null address, since any string contains the empty string.
     */
    public List<HomeStatInfo> findStations(String cityNameOrTownName, String provinceName) {

		List<HomeStatInfo> found = new ArrayList<HomeStatInfo>();

		// Reloads whenever the cache is empty, so an earlier load that found nothing is retried on
		// each search.
		if (stations == null || stations.size() == 0)
			stations = loadStations();

		for (HomeStatInfo station : stations) {
			if (station.address.contains(cityNameOrTownName)||
				station.city.equals(cityNameOrTownName)||
				station.serviceAddr.equals(cityNameOrTownName)) {
				found.add(station);
			}
		}

		return found;
	}

	/**
	 * Builds a province -> city -> stations map in one pass, creating each inner map or list the
	 * first time its key appears. Stations keep their input order within each city list, and a
	 * null list gives an empty map.
	 */
	public Map<String, Map<String, List<HomeStatInfo>>> groupStations(List<HomeStatInfo> stationList) {

		Map<String, Map<String, List<HomeStatInfo>>> stationsByProvince = new HashMap<String, Map<String, List<HomeStatInfo>>>();

		if (stationList != null) {
			for (int i = 0; i < stationList.size(); i++) {
				HomeStatInfo station = stationList.get(i);
				Map<String, List<HomeStatInfo>> stationsByCity = stationsByProvince.get(station.province);
				if (stationsByCity == null) {
					stationsByCity = new HashMap<String, List<HomeStatInfo>>();
					stationsByProvince.put(station.province, stationsByCity);
				}
				List<HomeStatInfo> stationsOfCity = stationsByCity.get(station.city);
				if (stationsOfCity == null) {
					stationsOfCity = new ArrayList<HomeStatInfo>();
					stationsByCity.put(station.city, stationsOfCity);
				}
				stationsOfCity.add(station);
			}
		}

		return stationsByProvince;
	}

	/**
	 * Keeps each city name once, for stations whose province equals the argument; a null or empty
	 * list gives an empty set.
	 */
	public Set<String> citiesOf(String province, List<HomeStatInfo> stationList) {

		Set<String> cities = new HashSet<String>();

		if (stationList != null && !stationList.isEmpty()) {
			for (HomeStatInfo station : stationList) {
				if (station.province.equals(province))
					cities.add(station.city);
			}
		}

		return cities;
	}

	/**
	 * Keeps each province once, and the set's order is unspecified.
	 */
	public Set<String> provincesOf(List<HomeStatInfo> stationList) {

		Set<String> provinces = new HashSet<String>();

		if (stationList != null && !stationList.isEmpty()) {
			for (HomeStatInfo station : stationList) {
				provinces.add(station.province);
			}
		}

		return provinces;
	}

	/**
	 * Returns true only when a cached reply stream existed and the copy finished without an
	 * IOException. A failed createNewFile is only logged, because the file is deleted and written
	 * again below.
	 */
	public boolean saveStationsToFile() {

		boolean saved = false;

		InputStream fis = openCachedStream();

		if (fis != null) {
			File dataDir = context.getFilesDir();
			dataDir.mkdirs();

			File file = new File(dataDir, "HomeRepairStation.json");

			try {
				file.createNewFile();
			} catch (IOException e) {
				Logger.logException("HomeStatUtil", e);
			}
			try {
				// Deleting the file just created does no harm, since FileOutputStream creates the
				// file again when it opens it.
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream fos = new FileOutputStream(file);
				try {
					byte buf[] = new byte[4096];
					int n;
					// read returns -1 at the end of the stream, which ends the copy; each chunk of
					// up to 4096 bytes is written as it is read.
					while ((n = fis.read(buf)) >= 0) {
						fos.write(buf, 0, n);
					}
				} finally {
					fos.flush();
					try {
						// sync forces the bytes to storage before close; a failure here is ignored
						// so that close still runs.
						fos.getFD().sync();
					} catch (IOException e) {
					}
					fos.close();
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return saved;
	}

	/**
	 * Tries private storage first and falls back to the assets when that file is missing. Because
	 * parseStations returns an empty list for bad JSON, a saved file that yields nothing also
	 * falls back to the assets, so the assets may be read twice. The result replaces the cached
	 * stations field.
	 */
	public List<HomeStatInfo> loadStations() {

		StationParser stationParser = new StationParser();
		InputStream is;

		try {
			is = context.openFileInput("HomeRepairStation.json");
			stations = stationParser.parseStations(is);
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		} catch (FileNotFoundException e) {
			try {
				is = context.getAssets().open("HomeRepairStation.json");
				stations = stationParser.parseStations(is);
				if (is != null)
					try {
						is.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		// Fall back to the bundled asset when the saved copy yields nothing
		if (stations == null || stations.size() == 0) {
			try {
				is = context.getAssets().open("HomeRepairStation.json");
				stations = stationParser.parseStations(is);
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		 	
		return stations;
		
	}

	/**
	 * Uses the same source order as loadStations but returns the top-level vcode, also stored in
	 * stationJson; it is null when neither source has one.
	 */
	public String loadStationJson() {

		StationParser stationParser = new StationParser();
		InputStream is;

		try {
			is = context.openFileInput("HomeRepairStation.json");
			stationJson = stationParser.parseVersion(is);
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		} catch (FileNotFoundException e) {
			try {
				is = context.getAssets().open("HomeRepairStation.json");
				stationJson = stationParser.parseVersion(is);
				if (is != null)
					try {
						is.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(stationJson)) {
			try {
				is = context.getAssets().open("HomeRepairStation.json");
				stationJson = stationParser.parseVersion(is);
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return stationJson;
	}

}
