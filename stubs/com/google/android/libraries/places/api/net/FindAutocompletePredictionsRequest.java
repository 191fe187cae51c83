// Stand-in for the Places SDK's FindAutocompletePredictionsRequest: the typed text and the country
// to search in.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;

public class FindAutocompletePredictionsRequest {

    private final String query;
    private final String country;

    private FindAutocompletePredictionsRequest(String query, String country) {
        this.query = query;
        this.country = country;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public String getCountry() {
        return country;
    }

    public static class Builder {
        private String query = "";
        private String country = "";

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        // Every place the stand-in holds is a city, so the filter changes nothing.
        public Builder setTypeFilter(TypeFilter typeFilter) {
            return this;
        }

        // Sessions only group requests for billing, which the stand-in has none of.
        public Builder setSessionToken(AutocompleteSessionToken token) {
            return this;
        }

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query, country);
        }
    }
}
