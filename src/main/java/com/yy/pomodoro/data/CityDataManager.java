package com.yy.pomodoro.data;

import android.content.Context;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The provinces and their cities that the weather city picker offers, read once from the asset
 * weather_cities.txt (one province a line: "province:city,city,..."). Provinces are keyed by their
 * line index, a province's cities by their index in the line.
 */
public final class CityDataManager {

    private static final String ASSET = "weather_cities.txt";
    private static SparseArray<String> provinces;
    private static SparseArray<SparseArray<String>> cities;

    private CityDataManager() {
    }

    public static synchronized void init(Context context) {
        if (provinces != null) {
            return;
        }
        SparseArray<String> p = new SparseArray<String>();
        SparseArray<SparseArray<String>> c = new SparseArray<SparseArray<String>>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(ASSET), "UTF-8"));
            try {
                String line;
                int index = 0;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    if (colon <= 0) {
                        continue;
                    }
                    p.put(index, line.substring(0, colon).trim());
                    SparseArray<String> list = new SparseArray<String>();
                    String[] names = line.substring(colon + 1).split(",");
                    for (int i = 0; i < names.length; i++) {
                        list.put(i, names[i].trim());
                    }
                    c.put(index, list);
                    index++;
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return;
        }
        provinces = p;
        cities = c;
    }

    public static synchronized boolean isLoaded() {
        return provinces != null;
    }

    public static synchronized SparseArray<String> getProvinces() {
        return provinces == null ? new SparseArray<String>() : provinces;
    }

    /** The cities of the province at that index; none when the data isn't loaded or no such province. */
    public static synchronized SparseArray<String> getCities(int provinceIndex) {
        SparseArray<String> list = cities == null ? null : cities.get(provinceIndex);
        return list == null ? new SparseArray<String>() : list;
    }
}
