/*
 * Holds one motorcycle listing as public fields, filled from the API, edited in the app and sent
 * back. Bike.from takes the bike data object of an Api.BikeResponse and attaches the seller,
 * report URL, listing URL and favourite state to it. saveParams turns a fixed list of fields into
 * a key-value map by reflection. getScore rates how complete the listing is in steps of 6 up to
 * 90, and priceText formats the price for display. The constructor sets most Boolean flags to
 * false and creates empty photo lists, which getScore relies on when it unboxes flags and checks
 * addPhotos.
 */
package com.pelmeren.marketplace.model;

import com.pelmeren.marketplace.NewListingActivity;
import com.pelmeren.marketplace.support.Api;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class Bike {

	public int id;
	public String bikeType;
	public String nextExhaustInspectionDate;
	public String nextGeneralInspectionDate;
	public String printActivationUrl;
	public String premiumActivationUrl;
    public String modelExtension;
	
	public String bikeUrl;
	
	public String vehicleType; //Kategorie
	 
	public Seller seller; //Daten Anbieter: Name, Adresse, Mail, Telefon
	
	public int sellerId;
	
	public String testReportUrl;
	public Boolean hasDailyAdmission;
	public Boolean isOfferOfTheDay;
	public Boolean isOldTimer;

	public int brandId;
	public String brandName; //Hersteller:OK
	public int modelId;
	public String modelName; //Modell *:OK	
	public int firstRegistrationYear; //Erstanmeldung, Baujahr :OK
	public int firstRegistrationMonth; //Erstanmeldung, Baumonat :OK
	public int kilometers; //Kilometerstand :OK
	public Double price; //Preis:OK
	public String currency; //Waehrung:OK
	public int colorId;
	public String colorName; 
	public String colorManufacturerName;
	public Boolean isColorMetalic; //Metallic:OK
	public int fuelTypeId;
	public String fuelTypeName; //Kraftstoff:OK
	
	
	public int cubicCapacity; //Hubraum in ccm:OK
	public int powerHp; //Leistung in PS:OK	
	
	public Boolean isNewBike; //Neufahrzeug:OK
	public Boolean isRacingBike; //Renngeraet: OK
	public Boolean isTrailerBike; //Anhaengerfahrzeug: OK
	public Boolean isSuperMotoCustomized; //Supermoto Umbau: OK
	public Boolean isStreetFighterCustomized; //Streetfighter Umbau: OK
	public Boolean isTestDrivePossible; //Probefahrt möglich: OK
		
	
	public Boolean isDamaged; //Bike ist defekt: OK
	public Boolean hasAbs; //ABS - Anti Blockier System : OK
	public Boolean hasCatalysator; //geregelter Katalysator: OK
	public Boolean hasKickstarter; //Kickstarter: OK
	public Boolean hasEStarter; //Elektrostarter: OK
	public Boolean hasFullServiceHistory; //Vollständiges Scheckheft: OK
	
	public int driveTypeId;
	public String driveTypeName; //Antriebsart: OK (Kardan)
	
	public int transmissionTypeId;
	public String transmissionTypeName; //Getriebeart: OK (5-Gang)
	

	
	/**
	 * getScore counts a photo here as well as in imageUrls, but saveParams sends neither list.
	 */
	public ArrayList<String> addPhotos;
	public ArrayList<String> imageUrls; //bilder
	
	public ArrayList<NewListingActivity.PhotoItem> imagePositions;

	public String description; //Notiz & Beschreibung: OK
	
	
	
	public Double numberOfCylinders; //Anzahl Zylinder:OK
	public String stroke; //takt
	public Double weight; //Gewicht
	public Double torque; //Drehmoment
	public Double seatHeight; //Sitzhoehe
	
	
	//Ausstattungsmerkmale: hasKickstarter, hasEStarter, ...
	
	
	public Boolean hasESP; //Elektronisches Stabilitätsprogramm
	public Boolean hasSuitcaseTopcase; //Koffer/Topcase
	public Boolean hasAdaptiveHeadlights; //Adaptive Scheinwerfer/Lichtanlage
	public Boolean hasNavigationsSystem; //Navigationssystem
	public Boolean hasFogLight; //Nebelscheinwerfer
	public Boolean hasShieldOrWindshield; //Windschild/Windschutzscheibe
	public Boolean hasHeatedSeats; //Beheizt Sitzbank
	public Boolean hasSportSuspension; //Sportliche Federung
	public Boolean hasStartStopAutomatic; //Start/Stop-Automatik
	public Boolean hasFallBow; //Sturzbuegel
	public Boolean hasDaytimeRunningLight; //Tagfahrlicht
	public Boolean hasCruiseControl; //Tempomat/Geschwindigkeitsregelung
	public Boolean hasTractionControl; //Traktionskontrolle
	public Boolean hasCovering; //Verkleidung
	public Boolean hasXenonHeadlights; //Xenon Scheinwerfer

	public Boolean isAllowdToBeUsedOnStreets; //Zulassung für die Strasse



	public int favoriteId;
	public Boolean isPremium;
	public Boolean isFavorite;

	/**
	 * The flags read by getScore are set to false here so that unboxing them there does not hit
	 * null; hasDailyAdmission, isOfferOfTheDay and isOldTimer stay null, and neither getScore nor
	 * saveParams reads them, while price stays null and both getScore and priceText check for
	 * that.
	 */
	public Bike() {
		isColorMetalic = false;
		isDamaged = false;
		isNewBike = false;
		isRacingBike = false;
		isTrailerBike = false;
		isSuperMotoCustomized = false;
		isStreetFighterCustomized = false;
		isTestDrivePossible = false;
		hasAbs = false;
		hasCatalysator = false;
		hasKickstarter = false;
		hasEStarter = false;
		hasFullServiceHistory = false;

		favoriteId = 0;
		isPremium = false;
		isFavorite = false;

		hasESP = false;
		hasSuitcaseTopcase = false;
		hasAdaptiveHeadlights = false;
		hasNavigationsSystem = false;
		hasFogLight = false;
		hasShieldOrWindshield = false;
		hasHeatedSeats = false;
		hasSportSuspension = false;
		hasStartStopAutomatic = false;
		hasFallBow = false;
		hasDaytimeRunningLight = false;
		hasCruiseControl = false;
		hasTractionControl = false;
		hasCovering = false;
		hasXenonHeadlights = false;

		isAllowdToBeUsedOnStreets = false;

		// Empty lists let getScore call addPhotos.isEmpty() without a null check.
		addPhotos = new ArrayList<>();
		imageUrls = new ArrayList<>();
		imagePositions = new ArrayList<>();
	}

    /**
     * Reads each named field reflectively; a null value leaves its key out, while int fields
     * always appear, with 0 when unset. Keys listed twice, and the id put before the loop, just
     * write the same value again, so each key is held once. Fields not in the list, such as
     * weight, torque, stroke or modelExtension, are never put in the map.
     */
    public HashMap<String,Object> saveParams() {

        HashMap<String,Object> map = new HashMap<>();

        map.put("id",id);

        String[] mNames = {"id","sellerId","brandId","modelId", "firstRegistrationYear","firstRegistrationMonth",
                "kilometers","price","currency","colorId", "colorName","colorManufacturerName","cubicCapacity","powerHp","isColorMetalic",
                "isNewBike", "isRacingBike" ,"isTrailerBike","isSuperMotoCustomized" ,"isStreetFighterCustomized",
                "isTestDrivePossible","isDamaged" ,"hasAbs","hasCatalysator" ,"hasKickstarter" ,"hasEStarter",
                "hasFullServiceHistory","fuelTypeId","driveTypeId" ,"transmissionTypeId","description",
                "hasAbs", "hasCatalysator", "hasKickstarter", "hasEStarter", "hasESP", "hasSuitcaseTopcase", "hasAdaptiveHeadlights", "hasNavigationsSystem",
                "hasFogLight", "hasShieldOrWindshield", "hasHeatedSeats", "hasSportSuspension", "hasStartStopAutomatic", "hasFallBow",
                "hasDaytimeRunningLight", "hasCruiseControl", "hasTractionControl", "hasCovering", "hasXenonHeadlights", "isAllowdToBeUsedOnStreets"};

        for(String key : mNames) {
            try {
                // getDeclaredField searches only the runtime class, so a subclass instance or a
                // renamed field fails the lookup; the exception is printed and only that key is
                // skipped.
                Field f = this.getClass().getDeclaredField(key);
                Object o = f.get(this);
                if (o != null) {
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

    /**
     * Reuses the response's bikeData object instead of copying it, so the returned Bike and the
     * response share one instance; a null bikeData throws NullPointerException at the first
     * assignment.
     */
    public static Bike from(Api.BikeResponse bikeResponse) {
		Bike bike = bikeResponse.bikeData;
		bike.seller = bikeResponse.sellerData;
		bike.testReportUrl = bikeResponse.testReportUrl;
		bike.bikeUrl = bikeResponse.bikeUrl;
		bike.isFavorite = bikeResponse.isFavorite;
		bike.favoriteId = bikeResponse.favoriteId;
		return bike;
	}

	/**
	 * Adds 6 for each of 9 filled basic items (54), 6 if any equipment flag is true, 6 if any
	 * bike-type flag is true, and 6 each for drive, transmission, fuel and description, so the
	 * maximum is 90. Example: brand, model, price and one photo set with nothing else gives 24.
	 */
	public int getScore() {

		//6 Zeigt an wie viel vom Gesamtscore vergeben wurde
		int total = 0;

		//basic data +54
		total += brandId > 0 ? 6 : 0;
		total += modelId > 0 ? 6 : 0;
		// Either part is enough, so year 2015 with month 0 still scores 6.
		total += (firstRegistrationMonth + firstRegistrationYear)>0 ? 6 : 0;
		total += kilometers>0 ? 6 : 0;
		total += price != null && price>0 ? 6 : 0;
		total += powerHp > 0 ? 6 : 0;
		total += cubicCapacity > 0 ? 6 : 0;
		total += colorId > 0 ? 6 : 0;
		// && binds tighter than ||, so this reads (imageUrls non-null and non-empty) or addPhotos
		// non-empty; with empty imageUrls a null addPhotos would throw.
		total += imageUrls != null && !imageUrls.isEmpty() || !addPhotos.isEmpty() ? 6 : 0;

		//equipment  +6
		Boolean[] equipmentAttributes = {hasAbs, hasCatalysator, hasKickstarter, hasEStarter,
				hasESP, hasSuitcaseTopcase, hasAdaptiveHeadlights, hasNavigationsSystem, hasFogLight,
				hasShieldOrWindshield, hasHeatedSeats, hasSportSuspension, hasStartStopAutomatic,
				hasFallBow, hasDaytimeRunningLight, hasCruiseControl, hasTractionControl,
				hasCovering, hasXenonHeadlights, isAllowdToBeUsedOnStreets};

		// Each flag is unboxed, so a null entry throws NullPointerException; the break keeps this
		// bonus at 6 however many flags are true.
		for(Boolean equipmentAttribute : equipmentAttributes) {
			if(equipmentAttribute) {total += 6; break;}
		}

		//biketype  +6  isNewBike; isRacingBike;isTrailerBike;isSuperMotoCustomized;isStreetFighterCustomized;isTestDrivePossible

		total += isNewBike || isRacingBike || isTrailerBike || isSuperMotoCustomized || isStreetFighterCustomized || isTestDrivePossible ? 6 : 0;
		total += driveTypeId > 0 ? 6 : 0;
		total += transmissionTypeId > 0 ? 6 : 0;
		total += fuelTypeId > 0 ? 6 : 0;
		// Whitespace-only text is not empty, so it still scores.
		total += description != null && !description.isEmpty() ? 6 : 0;

		return total;

	}

    /**
     * A null currency is joined in as the text "null", since only price is checked.
     */
    public String priceText() {
        // A null price shows the on-request text; only a positive price is formatted, 0 or negative shows the
        // on-request text. Example: currency "EUR", price 4500 gives "EUR " + formatted 4500 +
        // ",-".
        return price != null && price > 0 ? (currency + " " + com.pelmeren.marketplace.api.Api.getNumberFormat().format(price) + ",-") : "Preis auf Anfrage";
    }

}
