/*
 * A bike search with id, country, info texts, image URL and parameters.
 */
package com.pelmeren.marketplace.model;

public class BikeSearch {

    public int id;
    public int countryId;

    public String infoText1;
    public String infoText2;

    public String imageurl;

    public SearchParams searchParams = new SearchParams();

}
