package com.belvelio.sasa.watch.business.camera;

// WATCH-PLACEHOLDER
public class WatchVideoFragment extends androidx.fragment.app.Fragment {
}
