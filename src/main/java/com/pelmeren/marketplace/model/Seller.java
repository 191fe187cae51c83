/*
 * Holds seller contact and location data and builds a display name tagged dealer or private, and a
 * multi-line address.
 */
package com.pelmeren.marketplace.model;

public class Seller {

	public int id;
	public String userName;
	public String firstName;
	public String lastName;
	public String phone;
	public String email;
	public String homepage;
	public String addressZip;
	public String addressCity;
	public String addressCountry;
	public Double geoLon;
	public Double geoLat;
	public String addressStreet;
	public Boolean isCompany;
	
	
	
	/**
	 * A null isCompany counts as a private seller.
	 */
	public String name() {
		// When either name is set, the joined and trimmed name is used, or userName if that is
		// blank, where a null userName becomes "null"; otherwise userName or, failing that, the
		// id. Last name "Meier" with isCompany true gives "Meier, Händler".
		if(firstName!=null || lastName != null) {
			String preText = firstName == null ? "" : firstName ;
			preText += (firstName != null && !firstName.isEmpty()) ? " " : "";
			preText += lastName == null ? "" : lastName;
			if(preText.trim().isEmpty()) {
				preText = String.valueOf(userName);
			}
			return (Boolean.TRUE.equals(isCompany) ? (preText.trim() + ", Händler") : (preText.trim() + ", Privat"));
		} else {
			String preText = String.valueOf(id);
			preText = userName != null ? userName : preText;
			return Boolean.TRUE.equals(isCompany) ? (preText + ", Händler") : (preText + ", Privat");
		}
	}

	/**
	 * Appends street, city, zip and country in that order, skipping null parts; each non-empty
	 * part except country ends with a newline.
	 */
	public String address() {
		String r = "";
		if(addressStreet != null) {r += addressStreet + (addressStreet.isEmpty() ? "" : "\n");}
		if(addressCity != null) {r += addressCity + (addressCity.isEmpty() ? "" : "\n");}
		if(addressZip != null) {r += addressZip + (addressZip.isEmpty() ? "" : "\n");}
		if(addressCountry != null) {r += addressCountry ;}
		return r;
	}
}
