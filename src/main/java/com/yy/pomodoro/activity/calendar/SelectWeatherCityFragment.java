/*
 * Lets the user pick a province and a city on two linked wheels filled from CityDataManager.
 * onCreateView loads every province and the cities of the first province. onActivityCreated then
 * restores the saved wheel positions from PreferenceStore. Turning the province wheel rebuilds the
 * city list and moves the city wheel back to its top. When scrolling stops, both positions are
 * stored and the chosen city name goes to the host activity, which must implement
 * OnWeatherCitySelectListener.
 */
package com.yy.pomodoro.activity.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.pomodoro.data.CityDataManager;
import com.yy.pomodoro.appmodel.AppModel;
import com.yy.pomodoro.appmodel.PreferenceStore;
import com.yy.pomodoro.appmodel.PreferenceStore.CacheKey;
import com.yy.pomodoro.widget.wheel.WheelView;
import com.yy.pomodoro.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectWeatherCityFragment extends SelectTwoColumnsTimeFargment {

    /**
     * Names are copied into the lists in valueAt order, which is ascending key order, so wheel
     * position i matches the i-th entry of each SparseArray.
     */
    SparseArray<String> provinces = new SparseArray<String>();
    SparseArray<String> cities = new SparseArray<String>();

    List<String> provinceNames = new ArrayList<String>();
    List<String> cityNames = new ArrayList<String>();

    /**
     * Restored from PreferenceStore and written back whenever a listener is attached.
     */
    int provinceIndex, cityIndex;

    OnWeatherCitySelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // If the data is not loaded, the province list stays empty.
        CityDataManager.init(AppModel.INSTANCE.getContext());
        if (CityDataManager.isLoaded()) {
            provinces = CityDataManager.getProvinces();
            provinceNames.clear();
            for (int i = 0; i < provinces.size(); i++) {
                provinceNames.add(provinces.valueAt(i));
            }
        }

        // adapterTwo starts with the inherited items and gets the city names a few lines below.
        adapterOne = new ArrayWheelAdapter<String>(getActivity(), provinceNames);
        adapterTwo = new ArrayWheelAdapter<String>(getActivity(), items);

        // Fills the city wheel with the cities of province 0, which matches the province wheel's
        // starting position.
        cities = CityDataManager.getCities(0);
        cityNames.clear();
        for (int i = 0; i < cities.size(); i++) {
            cityNames.add(cities.valueAt(i));
        }
        ((ArrayWheelAdapter<String>) adapterTwo).replaceItems(cityNames);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If either read throws, both indices fall back to 0, which selects the first province and
        // its first city.
        try {
            provinceIndex = PreferenceStore.get(AppModel.INSTANCE.getContext(),
                    CacheKey.WEATHER_PROVINCE, Integer.class);
            cityIndex = PreferenceStore.get(AppModel.INSTANCE.getContext(),
                    CacheKey.WEATHER_CITY, Integer.class);
        } catch (Exception e) {
            provinceIndex = 0;
            cityIndex = 0;
        }
        wheelOne.setCurrentItem(provinceIndex);
        wheelTwo.setCurrentItem(cityIndex);
        // Reports the restored city at once, so the host has a city before any scroll happens.
        saveAndNotify();
    }

    @Override
    protected final void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == wheelOne) {
            // A value of -1 means no province is selected. The city wheel then shows items
            // from its first item.
            if (newValue != -1) {
                cityNames.clear();
                // The wheel position is used directly as the province index for getCities, which
                // works because provinceNames follows the same order.
                cities = CityDataManager.getCities(newValue);
                for (int i = 0; i < cities.size(); i++) {
                    cityNames.add(cities.valueAt(i));
                }
                ((ArrayWheelAdapter<String>) adapterTwo).replaceItems(cityNames);
                wheelTwo.setCurrentItem(0);
            } else {
                ((ArrayWheelAdapter<String>) adapterTwo).replaceItems(items);
                wheelTwo.setCurrentItem(0);
            }
            wheelTwo.refresh(true);
        }
    }

    @Override
    protected final void onScrollStopped() {
        // Positions are read only here, so positions passed during a scroll are neither stored nor
        // reported.
        provinceIndex = wheelOne.getCurrentItem();
        cityIndex = wheelTwo.getCurrentItem();
        saveAndNotify();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This throws ClassCastException if the host activity does not implement
        // OnWeatherCitySelectListener.
        listener = (OnWeatherCitySelectListener) activity;
    }

    private void saveAndNotify() {
        // Nothing is reported or stored until a listener is attached. The city name is sent first,
        // and then both indices are persisted.
        if (listener != null) {
            listener.onWeatherCitySelect(((ArrayWheelAdapter<String>) adapterTwo)
                    .getItemAt(wheelTwo.getCurrentItem()));
            PreferenceStore.put(AppModel.INSTANCE.getContext(), CacheKey.WEATHER_PROVINCE,
                    provinceIndex);
            PreferenceStore.put(AppModel.INSTANCE.getContext(), CacheKey.WEATHER_CITY, cityIndex);
        }
    }

    public interface OnWeatherCitySelectListener {
        public void onWeatherCitySelect(String city);
    }
}
