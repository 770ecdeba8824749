// Stand-in for Google Play services maps' com.google.android.gms.maps.SupportMapFragment, which no
// registry serves: a support-library fragment whose view is a plain placeholder (no map is
// drawn) and whose GoogleMap keeps what it is given. getMap() is null until the view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout placeholder = new FrameLayout(inflater.getContext());
        placeholder.setBackgroundColor(Color.rgb(0xe5, 0xe3, 0xdf));
        map = new GoogleMap(placeholder);
        return placeholder;
    }

    public final GoogleMap getMap() {
        return map;
    }
}
