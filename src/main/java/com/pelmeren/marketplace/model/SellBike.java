/*
 * Holds the state of a listing being created: the API bike, the current step, photos, chosen
 * name-and-id pairs, contact and location data. Because it implements Serializable, each field
 * type, including PelnoVelAPI.Bike, NameAndId and PhotoItem, must be serializable too for
 * serialization to succeed.
 */
package com.pelmeren.marketplace.model;

import com.pelmeren.marketplace.NewListingActivity;
import com.pelmeren.marketplace.api.PelnoVelAPI;

import java.io.Serializable;
import java.util.ArrayList;

public class SellBike implements Serializable {

    public PelnoVelAPI.Bike bike;

    public String modifactionString;

    public int step;
    public String dateString;
    public boolean isPremium = false;
    public ArrayList<NewListingActivity.PhotoItem> gallery;

    /**
     * Both start at -1 rather than the int default 0.
     */
    public int selectKlass = -1;
    public int localBikeID = -1;

    public PelnoVelAPI.NameAndId colorData;
    public PelnoVelAPI.NameAndId brandData;
    public PelnoVelAPI.NameAndId modelData;
    public PelnoVelAPI.NameAndId driveData;
    public PelnoVelAPI.NameAndId fuelData;
    public PelnoVelAPI.NameAndId transmissionData;

    public String email;
    public String telephone;

    public String city;
    public String place;
    public PelnoVelAPI.NameAndId regionData;
    public PelnoVelAPI.NameAndId countryData;
    public String PSC;


    /**
     * Creating the bike here means bike is not null right after construction.
     */
    public SellBike() {
        bike = new PelnoVelAPI.Bike();
    }
}
