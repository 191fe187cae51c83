/*
 * Collects search filters, paging and sorting as public fields and turns them into a key-value map
 * for a request. Ranges such as price or mileage are held as single strings, list filters as
 * string lists. params fills in default paging and then reads each listed field reflectively.
 */
package com.pelmeren.marketplace.model;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class SearchParams {

    public List<String> brands;
    public List<String> models;
    public String firstRegistrationYear;
    public String rangeSearchCountry;
    public String rangeSearchZip;
    public Double rangeSearchPointLatitude;
    public Double rangeSearchPointLongitude;
    public String rangeSearchKilometers; // KM
    public List<String> vehicleTypes;
    public List<String> driveTypes;
    public List<String> drivingLicenseClasses;
    public List<String> colors;
    public List<String> fuelTypes;
    public List<String> transmissionTypes;
    public String sellerType;
    public List<String> customizationType;
    public List<String> equipments;
    public String price;
    public String mileage;
    public String power;
    public String engineSize;
    public String seatHeight;
    public String weight;
    public String onlineSince;
    public List<String> miscellaneous;
    public int pageNum;
    public int pageSize;
    public String sortColumnName;
    public String sortOrder;
    public List<String> bikeTypes;
    public List<String> cylinderList;
    public String numberOfCylinders;
    public List<String> stroke;
    public String torque;

    public String query;

    public HashMap<String,Object> params() {

        HashMap<String,Object> map = new HashMap<>();

        // These defaults are written back into the fields, so after the first call pageSize 0
        // stays 10 and pageNum 0 stays 1 for later reads.
        if(pageSize==0) {pageSize=10;}
        if(pageNum==0) {pageNum=1;}

        // Keys must match field names exactly; a renamed field makes getDeclaredField throw
        // NoSuchFieldException, which is printed while that key is dropped and the rest of the map
        // is still built.
        String[] mNames = {"brands","models","firstRegistrationYear",
        "bikeTypes",
        "rangeSearchCountry","rangeSearchZip","rangeSearchPointLatitude","rangeSearchPointLongitude","rangeSearchKilometers",
                "price","mileage", "power", "engineSize",
                "drivingLicenseClasses", "seatHeight","colors","transmissionTypes","sellerType",
              "customizationType","fuelTypes","weight","onlineSince","miscellaneous","equipments","vehicleTypes",
              "driveTypes",
              "pageNum","pageSize","sortColumnName","sortOrder",
                "numberOfCylinders","cylinderList","stroke","torque",
                "query"
        
        };



        for(String key : mNames) {
            try {
                Field f = this.getClass().getDeclaredField(key);
                Object o = f.get(this);
                // Unset object fields are null and are left out, while pageNum and pageSize are
                // ints and always sent; lists go in as the same list objects the fields hold.
                if(o != null) {
                    map.put(key, o);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }


        return map;

    }
}
