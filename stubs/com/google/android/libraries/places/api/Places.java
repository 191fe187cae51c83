// Stand-in for the Places SDK's entry point: its client answers autocomplete requests from a small
// list of city names it holds per country (matched by the start of a name), not from a server.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Places {

    // Each entry is "country code:city name".
    private static final String[] CITIES = {
            "at:Wien", "at:Graz", "at:Linz", "at:Salzburg", "at:Innsbruck", "at:Klagenfurt",
            "at:Villach", "at:Wels", "at:St. Pölten", "at:Dornbirn",
            "de:Berlin", "de:Hamburg", "de:München", "de:Köln", "de:Frankfurt am Main",
            "de:Stuttgart", "de:Düsseldorf", "de:Leipzig", "de:Dortmund", "de:Dresden",
            "de:Hannover", "de:Nürnberg",
            "ch:Zürich", "ch:Genf", "ch:Basel", "ch:Bern", "ch:Lausanne", "ch:Winterthur",
            "ch:Luzern", "ch:St. Gallen", "ch:Lugano"
    };

    /**
     * The context and API key are ignored here, while the SDK keeps the key for its requests.
     */
    public static void initialize(Context context, String apiKey) {
        Log.d("Places", "initialized");
    }

    // An empty country matches the cities of every country.
    public static PlacesClient createClient(Context context) {
        // This does not check that initialize ran, though the SDK's createClient throws
        // IllegalStateException without it. The returned task is already complete, while the SDK's
        // completes after a network reply.
        return request -> {
            String query = request.getQuery().toLowerCase(Locale.ROOT);
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (String entry : CITIES) {
                String country = entry.substring(0, 2);
                String name = entry.substring(3);
                if ((request.getCountry().isEmpty() || request.getCountry().equals(country))
                        && name.toLowerCase(Locale.ROOT).startsWith(query)) {
                    predictions.add(new AutocompletePrediction(name));
                }
            }
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
        };
    }
}
