/*
 * Holds what a search screen offers: picker lists for each category, min and max bounds for each
 * numeric range, and the hit count. Bounds are plain ints, so an unset bound reads as 0. clone
 * gives a shallow copy.
 */
package com.pelmeren.marketplace.model;

import com.pelmeren.marketplace.SearchPickerActivity;

import java.util.List;

public class SearchMask implements Cloneable {

	public int hitCount;
    public List<SearchPickerActivity.PickerItem> brands;
	public List<SearchPickerActivity.PickerItem> models;

	//First registration year
	public int minFirstRegistrationYear;
	public int maxFirstRegistrationYear;

	//Mileage
	public int minMileage;
	public int maxMileage;

	//Price
	public int minPrice;
	public int maxPrice;

	//power
	public int minPower;
	public int maxPower;

	//weight
	public int minWeight;
	public int maxWeight;


	//cylinders
	public int minCylinder;
	public int maxCylinder;

	//ccm
	public int minEngineSize;
	public int maxEngineSize;

	//seat height
	public int minSeatHeight;
	public int maxSeatHeight;

	//online since
	public int minOnlineSince;
	public int maxOnlineSince;


    public List<SearchPickerActivity.PickerItem> vehicleTypes;
    public List<SearchPickerActivity.PickerItem> driveTypes;
	public List<SearchPickerActivity.PickerItem> drivingLicenseClasses;
    public List<SearchPickerActivity.PickerItem> colors;
    public List<SearchPickerActivity.PickerItem> fuelTypes;
    public List<SearchPickerActivity.PickerItem> transmissionTypes;
	public List<SearchPickerActivity.PickerItem> sellerTypes;
    public List<SearchPickerActivity.PickerItem> customizationType;
	public List<SearchPickerActivity.PickerItem> equipments;
	public List<SearchPickerActivity.PickerItem> miscellaneous;
	public List<SearchPickerActivity.PickerItem> cylinderList;
	public List<SearchPickerActivity.PickerItem> stroke;
	public List<SearchPickerActivity.PickerItem> bikeTypes;

	/**
	 * super.clone copies references, so the copy shares every picker list with the original:
	 * adding or removing items in a clone's list changes the original, while reassigning a bound
	 * or a list field does not.
	 */
	@Override
	public SearchMask clone() {

		try {
			return (SearchMask) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
}
