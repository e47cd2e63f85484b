package com.ralvodor.util;

import android.content.Context;
import android.location.LocationManager;

import com.ralvodor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Location services, and the province and city names that addresses are stored against: an
 * address is a province index into getProvinces and a city index into that province's
 * getCities, both counting from 1 as the address picker's areas do (index 0 holds no place). The
 * lists are read from resources once and kept until clearCache.
 */
public class LocationUtil {

    private static List<String> provinces;
    private static List<List<String>> cities;

    /** True when the GPS or network location provider is switched on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static synchronized List<String> getProvinces(Context context) {
        load(context);
        return provinces;
    }

    /** The cities of the province at provinceIndex; an empty list for an index out of range. */
    public static synchronized List<String> getCities(Context context, int provinceIndex) {
        load(context);
        if (provinceIndex < 0 || provinceIndex >= cities.size()) {
            return Collections.emptyList();
        }
        return cities.get(provinceIndex);
    }

    static synchronized void clearCache() {
        provinces = null;
        cities = null;
    }

    private static void load(Context context) {
        if (provinces != null) {
            return;
        }
        String[] names = context.getResources().getStringArray(R.array.address_provinces);
        String[] cityLines = context.getResources().getStringArray(R.array.address_cities);
        List<String> provinceList = new ArrayList<>(Collections.singletonList(""));
        List<List<String>> cityLists = new ArrayList<>();
        cityLists.add(Collections.<String>emptyList());
        for (int i = 0; i < names.length; i++) {
            String line = i < cityLines.length ? cityLines[i] : "";
            provinceList.add(names[i]);
            cityLists.add(Collections.unmodifiableList(Arrays.asList(("," + line).split(","))));
        }
        provinces = Collections.unmodifiableList(provinceList);
        cities = cityLists;
    }
}
