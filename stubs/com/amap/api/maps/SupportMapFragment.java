package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the map SDK: a support Fragment showing a plain {@link MapSurface} for its
 * {@link AMap}.
 */
public class SupportMapFragment extends Fragment {

    private AMap map;

    /** The fragment's map; the same one for the fragment's whole life. */
    public AMap getMap() {
        if (map == null) {
            map = new AMap();
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapSurface(inflater.getContext(), getMap());
    }

    @Override
    public void onDestroyView() {
        getMap().setView(null);
        super.onDestroyView();
    }
}
