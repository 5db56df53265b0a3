// Stand-in for the app's servers: the maps service (main API host) over a small store of places. /maps/geocode
// gives the address of the place nearest a point (or the point itself where none is near); /maps/nearbysearch
// lists the places within a radius of a point, nearest first.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServers.Request;

public final class Places {

    /** A place on the map: its name, the street it is on, where it is. */
    public static final class Place {
        public final String name;
        public final String vicinity;
        public final double lat;
        public final double lng;

        Place(String name, String vicinity, double lat, double lng) {
            this.name = name;
            this.vicinity = vicinity;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** A geocoded point takes the address of a place this near (metres). */
    private static final double SAME_SPOT = 150;
    private static final List<Place> places = new ArrayList<>(List.of(
            new Place("Eastgate Centre", "Robert Mugabe Road, Harare", -17.8310, 31.0530),
            new Place("National Gallery of Zimbabwe", "Julius Nyerere Way, Harare", -17.8300, 31.0560),
            new Place("Harare Gardens", "Park Lane, Harare", -17.8240, 31.0440),
            new Place("Victoria Falls Bridge", "Livingstone Way, Victoria Falls", -17.9280, 25.8570)));

    private Places() {
    }

    static void register(Map<String, Routes.Handler> user) {
        user.put("/maps/geocode", (r, me) -> {
            double lat = number(r, "lat");
            double lng = number(r, "lng");
            List<Place> near = within(lat, lng, SAME_SPOT);
            String address = near.isEmpty() ? String.format(java.util.Locale.ROOT, "%.5f, %.5f", lat, lng) : near.get(0).vicinity;
            return Envelope.ok(List.of(Map.of("formattedAddress", address)));
        });
        user.put("/maps/nearbysearch", (r, me) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Place p : within(number(r, "lat"), number(r, "lng"), number(r, "radius"))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", p.name);
                m.put("vicinity", p.vicinity);
                m.put("lat", p.lat);
                m.put("lng", p.lng);
                list.add(m);
            }
            return Envelope.ok(list);
        });
    }

    /** The places within range (metres) of a point, nearest first. */
    private static synchronized List<Place> within(double lat, double lng, double range) {
        List<Place> near = new ArrayList<>();
        for (Place p : places) {
            if (Discovery.metres(lat, lng, p.lat, p.lng) <= range) {
                near.add(p);
            }
        }
        near.sort((a, b) -> Double.compare(Discovery.metres(lat, lng, a.lat, a.lng), Discovery.metres(lat, lng, b.lat, b.lng)));
        return near;
    }

    private static double number(Request r, String name) {
        String v = r.params.get(name);
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }
}
