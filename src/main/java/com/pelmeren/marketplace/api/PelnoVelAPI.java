/*
 * Declares the data shapes the JSON client sends and receives: plain classes with public fields,
 * grouped into data types and request/response pairs. A request is created, its fields filled and
 * it is handed to the client, which decodes the reply into the class named by its IReturn
 * parameter. SearchActivity does this with BikeSearchSearchMaskGet and reads
 * BikeSearchSearchMaskGetResponse.SearchMask. No class holds logic: the few getters and setters
 * each read or write one field. Most fields are boxed types, so a key left out of the JSON can
 * stay null rather than becoming 0 or false.
 */
package com.pelmeren.marketplace.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import net.pelnovel.client.IReturn;

/**
 * Request, response and data classes of the JSON service API. Field names are the JSON keys.
 * Each request implements IReturn with its response class; the client reads the response type from it.
 */
public class PelnoVelAPI {

    /**
     * SearchActivity builds a chip list only for the Colors field, a tick list for MultiSelect,
     * and a single picker row for Slider, Default or a null style.
     */
    public enum SearchFilterStyle { Slider, MultiSelect, Default }

    // ---- data ----

    /** A listing: the editable bike of the sell flow and the BikeData of a BikeDetail. */
    public static class Bike implements Serializable {
        /**
         * A fixed serialVersionUID keeps objects written with Java serialization readable after
         * compatible changes to the fields.
         */
        private static final long serialVersionUID = 1L;
        public Integer Id;
        public Integer BrandId;
        public Integer ModelId;
        /**
         * Colour is carried as an id, a free-text manufacturer name and a separate metallic flag.
         */
        public Integer ColorId;
        public String ColorManufacturerName;
        public Boolean IsColorMetalic;
        public Integer DriveTypeId;
        public Integer EngineTypeId;
        public Integer FuelTypeId;
        public Integer TransmissionTypeId;
        public Integer CubicCapacity;
        /**
         * Power arrives as two independent keys; nothing here converts PowerHp to PowerKW or back.
         */
        public Integer PowerHp;
        public Integer PowerKW;
        public Integer Kilometers;
        /**
         * First registration is split into a month and a year, both nullable.
         */
        public Integer FirstRegistrationMonth;
        public Integer FirstRegistrationYear;
        public Integer NumberOfPreowners;
        public Integer MaximumDesignSpeed;
        public Integer ReachInKilometers;
        public Double BatteryPerformanceInAmpereHours;
        public Double BatteryPerformanceInVolt;
        public Double CO2EmissionCombined;
        public Double ConsumptionCombined;
        public Double ConsumptionInTown;
        public Double ConsumptionOutOfTown;
        /**
         * Price and Currency are separate keys; the amount is a Double that carries no currency of
         * its own.
         */
        public Double Price;
        public String Currency;
        public String Description;
        /**
         * These are java.util.Date fields; their JSON form is decided by the client's serializer,
         * not by this class.
         */
        public Date NextGeneralInspectionDate;
        public Date NextExhaustInspectionDate;
        /**
         * ImageUrls is a plain list of strings; the image delete and move requests address images
         * by Integer position, not by URL.
         */
        public ArrayList<String> ImageUrls;
        public ArrayList<String> RebuiltAs;
        public String PremiumActivationUrl;
        public String PrintActivationUrl;
        public Boolean AreAdditionalCostsIncluded;
        public Boolean IsPriceNegotiable;
        public Boolean IsNewBike;
        public Boolean IsDamaged;
        public Boolean IsTestDrivePossible;
        public Boolean IsAllowedToBeUsedOnStreets;
        public Boolean IsBatteryRemovable;
        public Boolean IsRacingBike;
        public Boolean IsStreetFighterCustomized;
        public Boolean IsSuperMotoCustomized;
        public Boolean IsTrailerBike;
        public Boolean HasFullServiceHistory;
        public Boolean HasNewInspection;
        public Boolean HasWarranty;
        public Boolean HasAbs;
        public Boolean HasAdaptiveHeadlights;
        public Boolean HasAutomaticSwitch;
        public Boolean HasCatalysator;
        public Boolean HasCovering;
        public Boolean HasCruiseControl;
        public Boolean HasCurveABS;
        public Boolean HasDaytimeRunningLight;
        public Boolean HasESP;
        public Boolean HasEStarter;
        public Boolean HasFallBow;
        public Boolean HasFogLight;
        public Boolean HasHeatedHandle;
        public Boolean HasHeatedSeats;
        public Boolean HasHillStartAssist;
        public Boolean HasKickstarter;
        public Boolean HasLEDDaylightSavingLight;
        public Boolean HasLEDLights;
        public Boolean HasNavigationsSystem;
        public Boolean HasShieldOrWindshield;
        public Boolean HasSportSuspension;
        public Boolean HasStartStopAutomatic;
        public Boolean HasSuitcaseTopcase;
        public Boolean HasTFTDisplay;
        public Boolean HasTractionControl;
        public Boolean HasXenonHeadlights;

        /**
         * Returns the boxed field, so unboxing it to an int throws NullPointerException when the
         * key was absent.
         */
        public Integer getKilometers() { return Kilometers; }
        public ArrayList<String> getImageUrls() { return ImageUrls; }
    }

    /**
     * An editorial collection entry with texts, image URLs and links. Its search is the key
     * SearchParameter, in the singular, of type BikeSearchParams.
     */
    public static class BikeCollectionListEntry {
        public Integer Id;
        public Integer EditorId;
        public String Title;
        public String SubTitle;
        public String Description;
        public String TitleImage;
        public String EditorName;
        public String EditorImage;
        public String ExternalLink;
        public String VideoLink;
        public String TPSFrontendUrl;
        public BikeSearchParams SearchParameter;
    }

    public static class BikeDetail {
        public Bike BikeData;
        public String BikeUrl;
        /**
         * UserBikeFavoritesEntryDelete is keyed by FavoriteId, not BikeId, so removing a favourite
         * needs this value; IsFavorite is a separate flag.
         */
        public Integer FavoriteId;
        public Boolean IsFavorite;
        public ModelFazitEntry Fazit;
        public ArrayList<ProductAd> ProductAds;
        public User SellerData;
        /**
         * Tags reuse BikeSearchTag, so each tag carries a name and its own search params.
         */
        public ArrayList<BikeSearchTag> Tags;
        public String TestReportUrl;

        public ArrayList<BikeSearchTag> getTags() { return Tags; }
    }

    /** A saved search (bike spion entry) or a recent search. */
    public static class BikeSearch {
        public Integer Id;
        public String Description;
        public String Imageurl;
        public String InfoText1;
        public String InfoText2;
        public Integer NumberOfNewResults;
        public Integer NumberOfSearchResults;
        /**
         * The params that re-run this search; the same class a mask request sends as SearchParams.
         */
        public BikeSearchParams SearchParams;
        public String YoutubeVideoUrl;

        public Integer getId() { return Id; }
        public String getInfoText1() { return InfoText1; }
    }

    /**
     * Read by SearchActivity.parseMask: HitCount fills the submit button (null counts as 0),
     * Filters become the rows, and a non-empty AdditionalModelNames is handed to the models
     * picker.
     */
    public static class BikeSearchMask {
        public ArrayList<BrandAndModel> AdditionalModelNames;
        public ArrayList<SearchFilter> Filters;
        public Integer HitCount;
    }

    /** Search criteria; ranges are "from-to" strings, lists hold the selected values. */
    public static class BikeSearchParams {
        public String Query;
        /**
         * SearchActivity.initListParams replaces each null list here with an empty one before its
         * adapters add or remove values.
         */
        public ArrayList<String> BikeTypes;
        public ArrayList<String> Brands;
        public ArrayList<String> Models;
        public ArrayList<String> Colors;
        public ArrayList<String> CustomizationType;
        public ArrayList<String> CylinderList;
        public ArrayList<String> DriveTypes;
        public ArrayList<String> DrivingLicenseClasses;
        public ArrayList<String> EditorRecommendations;
        public ArrayList<String> Equipments;
        public ArrayList<String> FuelTypes;
        public ArrayList<String> Miscellaneous;
        public ArrayList<String> Stroke;
        public ArrayList<String> TransmissionTypes;
        public ArrayList<String> VehicleTypes;
        /**
         * Range values are plain strings; SearchActivity writes Price straight from the first
         * entry of the price picker's "values" extra.
         */
        public String EngineSize;
        public String FirstRegistrationYear;
        public String Mileage;
        public String NumberOfCylinders;
        public String NumberOfPreowners;
        public String OnlineSince;
        public String Power;
        public String Price;
        public String SeatHeight;
        public String Torque;
        public String Weight;
        public String SellerType;
        public Integer SellerId;
        /**
         * The range-search keys are a country, a zip as a string, a kilometre count and an
         * optional point given as latitude and longitude.
         */
        public String RangeSearchCountry;
        public String RangeSearchZip;
        public Integer RangeSearchKilometers;
        public Double RangeSearchPointLatitude;
        public Double RangeSearchPointLongitude;
        /**
         * Sorting and paging travel inside the params, so every request that takes
         * BikeSearchParams can carry them.
         */
        public String SortColumnName;
        public String SortOrder;
        public Integer PageNum;
        public Integer PageSize;
    }

    /** The Result of the search-result responses. */
    public static class BikeSearchResult {
        /**
         * Shared by the brand-new, curious, similar, result-list and last-visited responses, so
         * code that reads Result serves all five.
         */
        public ArrayList<BikeSearchResultEntry> Bikes;
        public ArrayList<BikeSearchTag> Tags;
        public ArrayList<BikeSearchTag> AvailableModels;
        /**
         * TotalCount is a separate key from Bikes; nothing here ties it to Bikes.size().
         */
        public Integer TotalCount;

        public ArrayList<BikeSearchResultEntry> getBikes() { return Bikes; }
    }

    public static class BikeSearchResultEntry {
        /**
         * A result row. BikeId is the same kind of key BikeDetailsGet takes, and display values
         * such as RegistrationYear and UsedOrNew arrive as strings.
         */
        public Integer BikeId;
        public String BikeModel;
        public String BikeModelAddition;
        public Integer CubicCapacity;
        public Double Price;
        public String Currency;
        public String DriveType;
        public String FazitNegative;
        public String FazitPositive;
        public String ImageUrl;
        public Boolean IsFavorite;
        public Boolean IsPremium;
        public String Location;
        public Integer Mileage;
        public Integer PowerHP;
        public String RegistrationYear;
        public String UsedOrNew;
    }

    public static class BikeSearchTag {
        /**
         * SearchActivity.newTag sets only Name and leaves SearchParams null; tags from server
         * replies have a SearchParams field of their own.
         */
        public String Name;
        public BikeSearchParams SearchParams;
    }

    public static class BiketypeImage {
        public String BiketypeName;
        public String ImageUrl;
    }

    public static class BrandAndModel {
        /**
         * Used for AdditionalModelNames and SimilarModels: a brand and model as two strings, with
         * no ids.
         */
        public String BrandName;
        public String ModelName;
    }

    public static class BrandAndModelAndCount {
        /**
         * Autosuggest entries; Count is nullable like every Integer here, and a list of these is
         * what SearchActivity keeps in autosuggestModels.
         */
        public String Brand;
        public String Model;
        public String NormalizedModel;
        public Integer Count;
    }

    public static class DealerListEntry {
        public Integer MemberId;
        public String Name;
        public String Address;
        public String ZipCode;
        public String City;
        public String Email;
        public String PhoneNumber;
        public String Homepage;
        public String DealerImage;
        public Boolean IsPremium;
        /**
         * Dealers use the keys GeoLatitude and GeoLongitude, while User and ZipCode use GeoLat and
         * GeoLon; each class must keep its keys as written.
         */
        public Double GeoLatitude;
        public Double GeoLongitude;
        public ArrayList<String> Brands;
        public Integer NumberOfMotorcycles;

        public String getName() { return Name; }
    }

    public static class EditorListEntry {
        public Integer EditorId;
        public String EditorName;
        public String EditorImage;
        public Integer CollectionCount;
    }

    public static class FavoriteBike {
        /**
         * Pairs a FavoriteId with the same row type that search results use.
         */
        public Integer FavoriteId;
        public BikeSearchResultEntry BikeData;
    }

    /**
     * Fazit entries hold an author name and image plus separate lists of positive and negative
     * strings.
     */
    public static class ModelFazitEntry {
        public String AuthorName;
        public String AuthorImage;
        public ArrayList<String> PositiveItems;
        public ArrayList<String> NegativeItems;

        public ArrayList<String> getPositiveItems() { return PositiveItems; }
        public ArrayList<String> getNegativeItems() { return NegativeItems; }
    }

    /** One of the signed-in user's own listings. */
    public static class MyBike {
        /**
         * Own listings carry the result-row fields plus DataQuality, FavouriteCount and Views. The
         * spelling of FavouriteCount differs from FavoriteId elsewhere and must stay as written,
         * because field names are the JSON keys.
         */
        public Integer BikeId;
        public String BikeModel;
        public String BikeModelAddition;
        public Integer CubicCapacity;
        public Double Price;
        public String Currency;
        public Integer DataQuality;
        public String DriveType;
        public Integer FavouriteCount;
        public String ImageUrl;
        public Boolean IsPremium;
        public String Location;
        public Integer Mileage;
        public Integer PowerHP;
        public Integer PowerKW;
        public String RegistrationYear;
        public String UsedOrNew;
        public Integer Views;
    }

    public static class NameAndId implements Serializable {
        /**
         * Serializable with the same fixed id as Bike, so reference entries can be put into a
         * Bundle or an Intent extra.
         */
        private static final long serialVersionUID = 1L;
        public Integer Id;
        public String Name;

        /**
         * Bean accessors exist on only some classes; everywhere else the fields are read and
         * written directly.
         */
        public Integer getId() { return Id; }
        public void setId(Integer value) { Id = value; }
        public String getName() { return Name; }
        public void setName(String value) { Name = value; }
    }

    public static class NameAndIdAndImage {
        /**
         * Holds only Id and Name, the same shape as NameAndId but not Serializable.
         */
        public Integer Id;
        public String Name;

        public Integer getId() { return Id; }
        public String getName() { return Name; }
    }

    public static class ProductAd {
        public String Title;
        public String Image;
        public String ExternalLink;
    }

    public static class SearchFilter {
        public String Name;
        public String AssociatedFieldName;
        public Integer FilterOrder;
        /**
         * FilterStyle chooses the row type in SearchActivity. AssociatedFieldName is the key that
         * screen uses in its sliders and filterText maps.
         */
        public SearchFilterStyle FilterStyle;
        /**
         * Elements are the values on offer and SelectedElements the ones already chosen;
         * SearchActivity lists the selected ones first and adds one tag for each.
         */
        public ArrayList<SearchFilterElement> Elements;
        public ArrayList<SearchFilterElement> SelectedElements;
        public Boolean ShowPreviewImages;
        public String Type;
        public String Unit;

        public String getAssociatedFieldName() { return AssociatedFieldName; }
        public ArrayList<SearchFilterElement> getElements() { return Elements; }
        public void setElements(ArrayList<SearchFilterElement> value) { Elements = value; }
        public ArrayList<SearchFilterElement> getSelectedElements() { return SelectedElements; }
        public void setSelectedElements(ArrayList<SearchFilterElement> value) { SelectedElements = value; }
    }

    public static class SearchFilterElement {
        public String Name;
        /**
         * SearchActivity shows Name in the row summary and uses Value as the tag's name.
         */
        public String Value;
        public Boolean IsSelected;
        public Boolean IsTopEntry;
        public Integer RecordCount;
        public Integer ClusterLevel;
        public String PreviewImageUrl;
        /**
         * Minimums and maximums come in absolute and selected pairs of nullable Doubles.
         */
        public Double AbsoluteMinimum;
        public Double AbsoluteMaximum;
        public Double SelectedMinimum;
        public Double SelectedMaximum;

        public String getName() { return Name; }
        public String getValue() { return Value; }
    }

    /** The Data of ReferenceDataTechnicalDataForModelGetResponse. */
    public static class TechnicalData {
        /**
         * Ccm and Power are Doubles here, while Bike stores CubicCapacity and PowerHp as Integers,
         * so copying one into the other needs a conversion.
         */
        public Double Ccm;
        public Double Power;
        public Integer DriveTypeId;
        public Integer TransmissionTypeId;
        public Boolean HasAbs;
        public Boolean HasEStarter;
        public Boolean HasKickstarter;
    }

    /** A seller. */
    public static class User {
        public Integer Id;
        public String UserName;
        public String FirstName;
        public String LastName;
        public Boolean IsCompany;
        public String Email;
        public String Phone;
        public String Homepage;
        public String AddressStreet;
        public String AddressZip;
        public String AddressCity;
        public String AddressCountry;
        public Double GeoLat;
        public Double GeoLon;
    }

    /**
     * The editable profile. Setters exist for the names, the phone and the street address, but not
     * for Email, AddressCountryId or AddressRegionId, so editing through setters leaves those
     * three unchanged.
     */
    public static class UserProfileData {
        public String FirstName;
        public String LastName;
        public String Email;
        public String Phone;
        public String AddressStreet;
        public String AddressZip;
        public String AddressCity;
        /**
         * Country and region are ids here, while User carries AddressCountry as a string.
         */
        public Integer AddressCountryId;
        public Integer AddressRegionId;

        public String getFirstName() { return FirstName; }
        public void setFirstName(String value) { FirstName = value; }
        public String getLastName() { return LastName; }
        public void setLastName(String value) { LastName = value; }
        public String getEmail() { return Email; }
        public String getPhone() { return Phone; }
        public void setPhone(String value) { Phone = value; }
        public String getAddressStreet() { return AddressStreet; }
        public void setAddressStreet(String value) { AddressStreet = value; }
        public String getAddressZip() { return AddressZip; }
        public void setAddressZip(String value) { AddressZip = value; }
        public String getAddressCity() { return AddressCity; }
        public void setAddressCity(String value) { AddressCity = value; }
        public Integer getAddressCountryId() { return AddressCountryId; }
        public Integer getAddressRegionId() { return AddressRegionId; }
    }

    public static class ZipCode {
        /**
         * Zip is a String, which keeps the leading zeros a number would drop.
         */
        public String Zip;
        public Double GeoLat;
        public Double GeoLon;
    }

    // ---- requests and responses ----

    public static class AdGetForHomeScreen implements IReturn<AdGetForHomeScreenResponse> {
    }

    public static class AdGetForHomeScreenResponse {
        public String AdImageUrl;
        public String AdTargetUrl;
    }

    public static class Authenticate implements IReturn<AuthenticateResponse> {
        /**
         * The key provider is lowercase, unlike the rest; since field names are the JSON keys, it
         * must stay as written.
         */
        public String provider;
        public String UserName;
        public String Password;
        public Boolean RememberMe;
        public String AccessToken;
    }

    public static class AuthenticateResponse {
        /**
         * UserId comes back as a String, unlike the Integer ids elsewhere.
         */
        public String UserId;
    }

    public static class BikeCheckIsPriceValid implements IReturn<BikeCheckIsPriceValidResponse> {
        /**
         * The key is ModellId, spelled differently from ModelId in Bike; renaming the field would
         * change the JSON request.
         */
        public Integer ModellId;
        public Integer ConstructionYear;
        public Integer Kilometer;
        public Boolean IsDamaged;
        public Double Price;
        public String Currency;
    }

    public static class BikeCheckIsPriceValidResponse {
        /**
         * A boxed Boolean, so it is null when the key is missing.
         */
        public Boolean IsPriceValid;
    }

    public static class BikeDelete implements IReturn<BikeDeleteResponse> {
        public Integer BikeId;
    }

    /**
     * Empty responses still exist because IReturn needs a type even when the reply has nothing to
     * read.
     */
    public static class BikeDeleteResponse {
    }

    /**
     * Pairs with BikeGetDetailsResponse, whose name does not follow the request's name; find a
     * response through the IReturn parameter, not by name.
     */
    public static class BikeDetailsGet implements IReturn<BikeGetDetailsResponse> {
        public Integer BikeId;
        public Integer CountryId;
    }

    public static class BikeGetDetailsResponse {
        public BikeDetail Entry;
    }

    /** Built before an image upload, which goes through Retrofit; never sent itself. */
    public static class BikeImageAdd {
        public Integer BikeId;
    }

    /**
     * Deletes by Integer position; BikeImageModifyPosition moves an image on the same bike from
     * OldPosition to NewPosition.
     */
    public static class BikeImageDelete implements IReturn<BikeImageDeleteResponse> {
        public Integer BikeId;
        public Integer Position;
    }

    public static class BikeImageDeleteResponse {
    }

    public static class BikeImageModifyPosition implements IReturn<BikeImageModifyPositionResponse> {
        public Integer BikeId;
        public Integer OldPosition;
        public Integer NewPosition;
    }

    public static class BikeImageModifyPositionResponse {
    }

    public static class BikeInsertOrUpdateData implements IReturn<BikeInsertOrUpdateDataResponse> {
        public Integer BikeId;
        /**
         * The key bike is lowercase in both the request and the response, with BikeId beside it.
         */
        public Bike bike;
    }

    public static class BikeInsertOrUpdateDataResponse {
        public Bike bike;
    }

    /**
     * Answers with BikeMarkSuspiciousResponse, which drops the second Bike from its name.
     */
    public static class BikeMarkBikeSuspicious implements IReturn<BikeMarkSuspiciousResponse> {
        public Integer BikeId;
        public Integer GroundsForObjectionId;
    }

    public static class BikeMarkSuspiciousResponse {
    }

    /**
     * Each result-list request sends its own mix of CountryId, LanguageId and size keys, but all
     * of them answer with a BikeSearchResult.
     */
    public static class BikeSearchBrandNewBikesGet implements IReturn<BikeSearchBrandNewBikesGetResponse> {
        public Integer CountryId;
    }

    public static class BikeSearchBrandNewBikesGetResponse {
        public BikeSearchResult Result;
    }

    public static class BikeSearchCuriousBikesGet implements IReturn<BikeSearchCuriousBikesGetResponse> {
        public Integer CountryId;
        public Integer LanguageId;
        public Integer Count;
    }

    public static class BikeSearchCuriousBikesGetResponse {
        public BikeSearchResult Result;
    }

    public static class BikeSearchGetBiketypeImages implements IReturn<BikeSearchGetBiketypeImagesResponse> {
    }

    public static class BikeSearchGetBiketypeImagesResponse {
        public ArrayList<BiketypeImage> BiketypeImages;
    }

    /**
     * Saves the params under a Name; only Name has a setter.
     */
    public static class BikeSearchSaveSearchIntoBikeSpion implements IReturn<BikeSearchSaveSearchIntoBikeSpionResponse> {
        public Integer CountryId;
        public String Name;
        public BikeSearchParams SearchParams;

        public void setName(String value) { Name = value; }
    }

    public static class BikeSearchSaveSearchIntoBikeSpionResponse {
    }

    /**
     * Sent by SearchActivity.getMask with CountryId taken from Api.countryId and SearchParams set
     * to prevParams.
     */
    public static class BikeSearchSearchMaskGet implements IReturn<BikeSearchSearchMaskGetResponse> {
        public Integer CountryId;
        public BikeSearchParams SearchParams;
    }

    public static class BikeSearchSearchMaskGetResponse {
        public BikeSearchMask SearchMask;
    }

    /**
     * Unlike the mask request, the result-list request also sends LanguageId.
     */
    public static class BikeSearchSearchResultGet implements IReturn<BikeSearchSearchResultGetResponse> {
        public Integer CountryId;
        public Integer LanguageId;
        public BikeSearchParams SearchParams;
    }

    public static class BikeSearchSearchResultGetResponse {
        public BikeSearchResult Result;
    }

    public static class BikeSearchSimilarBikesGet implements IReturn<BikeSearchSimilarBikesGetResponse> {
        public Integer BikeId;
        public Integer CountryId;
        public Integer LanguageId;
        public Integer NumberOfResults;
    }

    public static class BikeSearchSimilarBikesGetResponse {
        public BikeSearchResult Result;
    }

    /**
     * ModelList is a list of model strings; the reply is a list of BrandAndModel.
     */
    public static class BikeSearchSimilarModelListGet implements IReturn<BikeSearchSimilarModelListGetResponse> {
        public Integer CountryId;
        public ArrayList<String> ModelList;
    }

    public static class BikeSearchSimilarModelListGetResponse {
        public ArrayList<BrandAndModel> SimilarModels;
    }

    /**
     * Has the same fields and the same BikeSearchMask reply as BikeSearchSearchMaskGet.
     */
    public static class BikeSpyEditMaskGet implements IReturn<BikeSpyEditMaskGetResponse> {
        public Integer CountryId;
        public BikeSearchParams SearchParams;
    }

    public static class BikeSpyEditMaskGetResponse {
        public BikeSearchMask SearchMask;
    }

    /**
     * Takes brand names and answers with a single SearchFilter for the models, not a whole mask.
     */
    public static class BikeSpyEditMaskModelListGet implements IReturn<BikeSpyEditMaskModelListGetResponse> {
        public Integer CountryId;
        public ArrayList<String> BrandNames;
    }

    public static class BikeSpyEditMaskModelListGetResponse {
        public SearchFilter ModelFilter;
    }

    /**
     * Filters by EditorId; EditorListGet has no fields at all.
     */
    public static class CollectionListGet implements IReturn<CollectionListGetResponse> {
        public Integer EditorId;
        public Integer Count;
    }

    public static class CollectionListGetResponse {
        public ArrayList<BikeCollectionListEntry> Results;
    }

    public static class DealerListGet implements IReturn<DealerListGetResponse> {
        public Integer CountryId;
        public Integer LanguageId;
    }

    public static class DealerListGetResponse {
        public ArrayList<DealerListEntry> Dealers;
    }

    public static class EditorListGet implements IReturn<EditorListGetResponse> {
    }

    public static class EditorListGetResponse {
        public ArrayList<EditorListEntry> Editors;
    }

    /**
     * The colour, drive, engine, fuel, transmission and grounds-for-objection requests all take
     * only LanguageId and return lists of NameAndId.
     */
    public static class ReferenceDataColorsGet implements IReturn<ReferenceDataColorsGetResponse> {
        public Integer LanguageId;
    }

    public static class ReferenceDataColorsGetResponse {
        public ArrayList<NameAndId> Colors;
    }

    public static class ReferenceDataCountriesGet implements IReturn<ReferenceDataCountriesGetResponse> {
        public Integer LanguageId;

        public void setLanguageId(Integer value) { LanguageId = value; }
    }

    public static class ReferenceDataCountriesGetResponse {
        public ArrayList<NameAndId> Countries;

        public ArrayList<NameAndId> getCountries() { return Countries; }
    }

    public static class ReferenceDataDriveTypesGet implements IReturn<ReferenceDataDriveTypesGetResponse> {
        public Integer LanguageId;
    }

    public static class ReferenceDataDriveTypesGetResponse {
        public ArrayList<NameAndId> DriveTypes;
    }

    public static class ReferenceDataEngineTypesGet implements IReturn<ReferenceDataEngineTypesGetResponse> {
        public Integer LanguageId;
    }

    public static class ReferenceDataEngineTypesGetResponse {
        public ArrayList<NameAndId> EngineTypes;
    }

    public static class ReferenceDataFuelTypesGet implements IReturn<ReferenceDataFuelTypesGetResponse> {
        public Integer LanguageId;
    }

    public static class ReferenceDataFuelTypesGetResponse {
        public ArrayList<NameAndId> FuelTypes;
    }

    public static class ReferenceDataGroundsForObjectionGet implements IReturn<ReferenceDataGroundsForObjectionGetResponse> {
        public Integer LanguageId;
    }

    public static class ReferenceDataGroundsForObjectionGetResponse {
        public ArrayList<NameAndId> GroundsForObjection;
    }

    public static class ReferenceDataMotorcycleBrandsGet implements IReturn<ReferenceDataMotorcycleBrandsGetResponse> {
        public Boolean TopBrandsFirst;
    }

    public static class ReferenceDataMotorcycleBrandsGetResponse {
        public ArrayList<NameAndIdAndImage> Brands;
    }

    public static class ReferenceDataMotorcycleModelsForAutosuggestGet implements IReturn<ReferenceDataMotorcycleModelsForAutosuggestGetResponse> {
        public Integer CountryId;
    }

    public static class ReferenceDataMotorcycleModelsForAutosuggestGetResponse {
        public ArrayList<BrandAndModelAndCount> Models;
    }

    public static class ReferenceDataMotorcycleModelsGet implements IReturn<ReferenceDataMotorcycleModelsGetResponse> {
        public Integer BrandId;
    }

    public static class ReferenceDataMotorcycleModelsGetResponse {
        public ArrayList<NameAndId> Models;
    }

    /**
     * Regions need both CountryId and LanguageId.
     */
    public static class ReferenceDataRegionsForCountryGet implements IReturn<ReferenceDataRegionsForCountryGetResponse> {
        public Integer CountryId;
        public Integer LanguageId;

        public void setLanguageId(Integer value) { LanguageId = value; }
    }

    public static class ReferenceDataRegionsForCountryGetResponse {
        public ArrayList<NameAndId> Regions;

        public ArrayList<NameAndId> getRegions() { return Regions; }
    }

    public static class ReferenceDataTechnicalDataForModelGet implements IReturn<ReferenceDataTechnicalDataForModelGetResponse> {
        public Integer ModelId;
        public Integer Year;
    }

    public static class ReferenceDataTechnicalDataForModelGetResponse {
        public TechnicalData Data;
    }

    public static class ReferenceDataTransmissionTypesGet implements IReturn<ReferenceDataTransmissionTypesGetResponse> {
        public Integer LanguageId;
    }

    public static class ReferenceDataTransmissionTypesGetResponse {
        public ArrayList<NameAndId> TransmissionTypes;
    }

    /**
     * Zip codes are fetched by CountryId only, with no language.
     */
    public static class ReferenceDataZipCodesForCountryGet implements IReturn<ReferenceDataZipCodesForCountryGetResponse> {
        public Integer CountryId;
    }

    public static class ReferenceDataZipCodesForCountryGetResponse {
        public ArrayList<ZipCode> ZipCodes;
    }

    public static class TagsHomescreenGet implements IReturn<TagsHomescreenGetResponse> {
        public Integer CountryId;
    }

    public static class TagsHomescreenGetResponse {
        public ArrayList<BikeSearchTag> BrandNew;
        public ArrayList<BikeSearchTag> Trend;
    }

    public static class UserBikeFavoritesCountGet implements IReturn<UserBikeFavoritesCountGetResponse> {
    }

    public static class UserBikeFavoritesCountGetResponse {
        /**
         * The count arrives as one boxed Integer.
         */
        public Integer Count;
    }

    public static class UserBikeFavoritesEntryAdd implements IReturn<UserBikeFavoritesEntryAddResponse> {
        public Integer BikeId;
    }

    public static class UserBikeFavoritesEntryAddResponse {
        public Integer Id;
    }

    public static class UserBikeFavoritesEntryDelete implements IReturn<UserBikeFavoritesEntryDeleteResponse> {
        public Integer FavoriteId;
    }

    public static class UserBikeFavoritesEntryDeleteResponse {
    }

    /**
     * Answers with UserBikesFavoritesEntryGetAllResponse, with Bikes in the plural.
     */
    public static class UserBikeFavoritesEntryGetAll implements IReturn<UserBikesFavoritesEntryGetAllResponse> {
        public Integer LanguageId;
        public Integer Count;
    }

    public static class UserBikesFavoritesEntryGetAllResponse {
        public ArrayList<FavoriteBike> FavoriteBikes;
    }

    /**
     * The favourites and saved-search notification states each have their own request, and each
     * answers with one boxed Boolean.
     */
    public static class UserBikeFavoritesNotificationStatusGet implements IReturn<UserBikeFavoritesNotificationStatusGetResponse> {
    }

    public static class UserBikeFavoritesNotificationStatusGetResponse {
        public Boolean UserGetsFavoriteNotificationPerApp;
    }

    public static class UserBikeSpionEntryDelete implements IReturn<UserBikeSpionEntryDeleteResponse> {
        public Integer SearchId;
    }

    public static class UserBikeSpionEntryDeleteResponse {
    }

    public static class UserBikeSpionEntryGet implements IReturn<UserBikeSpionEntryGetResponse> {
        public Integer SearchId;
        public Integer LanguageId;
    }

    public static class UserBikeSpionEntryGetResponse {
        public BikeSearch Entry;
    }

    public static class UserBikeSpionEntryGetAll implements IReturn<UserBikeSpionEntryGetAllResponse> {
        public Integer LanguageId;
        public Integer Count;
    }

    public static class UserBikeSpionEntryGetAllResponse {
        public ArrayList<BikeSearch> Entries;
    }

    /**
     * The home-screen reply bundles the saved searches, some result rows and a total of new
     * results.
     */
    public static class UserBikeSpionEntryGetAllForHomeScreen implements IReturn<UserBikeSpionEntryGetAllForHomeScreenResponse> {
        public Integer LanguageId;
    }

    public static class UserBikeSpionEntryGetAllForHomeScreenResponse {
        public ArrayList<BikeSearch> BikeSpyList;
        public ArrayList<BikeSearchResultEntry> SearchResultEntries;
        public Integer NumberOfNewResults;
    }

    public static class UserBikeSpionEntryUpdate implements IReturn<UserBikeSpionEntryUpdateResponse> {
        /**
         * Update names the saved search BikeSpionId, while Get and Delete use SearchId.
         */
        public Integer BikeSpionId;
        public String Name;
        public BikeSearchParams SearchParams;

        public void setBikeSpionId(Integer value) { BikeSpionId = value; }
        public void setName(String value) { Name = value; }
        public void setSearchParams(BikeSearchParams value) { SearchParams = value; }
    }

    public static class UserBikeSpionEntryUpdateResponse {
    }

    public static class UserBikeSpionNotificationStatusGet implements IReturn<UserBikeSpionNotificationStatusGetResponse> {
    }

    public static class UserBikeSpionNotificationStatusGetResponse {
        public Boolean UserGetsBikeSpionNotificationPerApp;

        /**
         * Returns the boxed Boolean, so testing it in an if or assigning it to a boolean throws
         * NullPointerException when the key was missing.
         */
        public Boolean isUserGetsBikeSpionNotificationPerApp() { return UserGetsBikeSpionNotificationPerApp; }
    }

    public static class UserDeleteAccount implements IReturn<UserDeleteAccountResponse> {
    }

    public static class UserDeleteAccountResponse {
    }

    /**
     * Own listings come back as MyBike rows, not as BikeSearchResultEntry.
     */
    public static class UserInsertedBikesGet implements IReturn<UserInsertedBikesGetResponse> {
        public Integer LanguageId;
        public Integer Count;
    }

    public static class UserInsertedBikesGetResponse {
        public ArrayList<MyBike> Bikes;
    }

    /**
     * Recording a visit needs only the BikeId; UserLastVisitedBikesGet answers with a
     * BikeSearchResult.
     */
    public static class UserLastVisitedBikesAdd implements IReturn<UserLastVisitedBikesAddResponse> {
        public Integer BikeId;
    }

    public static class UserLastVisitedBikesAddResponse {
    }

    public static class UserLastVisitedBikesGet implements IReturn<UserLastVisitedBikesGetResponse> {
        public Integer Count;
    }

    public static class UserLastVisitedBikesGetResponse {
        public BikeSearchResult Result;
    }

    public static class UserProfileDataGet implements IReturn<UserProfileDataGetResponse> {
    }

    public static class UserProfileDataGetResponse {
        public UserProfileData UserProfile;

        public UserProfileData getUserProfile() { return UserProfile; }
    }

    public static class UserProfileDataPushDataSettingsSet implements IReturn<UserProfileDataPushDataSettingsSetResponse> {
        public Integer MemberId;
        public String DeviceId;
        /**
         * LanguageId is a String here, although every other request sends it as an Integer.
         */
        public String LanguageId;
        public String Platform;
        public String PushHandle;
    }

    public static class UserProfileDataPushDataSettingsSetResponse {
    }

    public static class UserProfileDataSet implements IReturn<UserProfileDataSetResponse> {
        public UserProfileData UserProfile;

        /**
         * This is the class's only setter; the whole profile travels as one nested
         * UserProfileData.
         */
        public void setUserProfile(UserProfileData value) { UserProfile = value; }
    }

    public static class UserProfileDataSetResponse {
    }

    public static class UserRecentSearchDeleteEntry implements IReturn<UserRecentSearchDeleteEntryResponse> {
        public Integer Id;
        public Integer LanguageId;
    }

    public static class UserRecentSearchDeleteEntryResponse {
    }

    public static class UserRecentSearchesGet implements IReturn<UserRecentSearchesGetResponse> {
        public Integer LanguageId;
        public Integer Count;
    }

    public static class UserRecentSearchesGetResponse {
        public ArrayList<BikeSearch> RecentSearches;
    }

    public static class UserSendForgottenPasswordEmail implements IReturn<UserSendForgottenPasswordEmailResponse> {
        public String Email;
        public Integer LanguageId;
    }

    public static class UserSendForgottenPasswordEmailResponse {
    }
}
