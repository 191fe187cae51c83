/*
 * Short bike summary for lists, with seller contact, flags and a favourite test.
 */
package com.pelmeren.marketplace.model;

import java.io.Serializable;

public class SimpleBike implements Serializable {

    public int bikeId;

    public String infoText1;
    public String infoText2;
    public String infoText3;
    public String sellerEmail;
    public String sellerPhone;

    public Boolean isPremium = false;
    public Boolean isFavorite = false;
    public int favoriteId = 0;
    public int dataQuality = -1;

    public String imageUrl;

    /**
     * True when the flag is set or favoriteId is positive; a null isFavorite would throw on
     * unboxing.
     */
    public Boolean isFavorite() {
        return isFavorite || favoriteId > 0;
    }
}
