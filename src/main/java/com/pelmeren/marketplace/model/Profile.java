/*
 * Keeps a user's contact and address data with text fields starting empty, and offers a display
 * name and a field-by-field copy.
 */
package com.pelmeren.marketplace.model;

public class Profile implements Cloneable {

    public int id;

    public String firstName = "";
    public String lastName = "";

    public String phone = "";
    public String email = "";

    public String addressZip = "";
    public String addressCity = "";

    public String addressCountryName = "";
    public String addressRegionName = "";

    public int addressCountryId;
    public int addressRegionId;
    public String addressZipId;

    public String addressStreet = "";


    /**
     * Adds a space after the first name only when it is non-empty, falls back to email when the
     * joined text is empty, and to "user" plus id when email is null; first "Ana" with last null
     * gives "Ana ".
     */
    public String name() {

        String preText = firstName == null ? "" : firstName;
        preText += (firstName != null && !firstName.isEmpty()) ? " " : "";
        preText += lastName == null ? "" : lastName;

        preText = preText.isEmpty() ? email : preText;

        return preText == null ? ("user" + id) : preText;
    }

    /**
     * super.clone copies every field as is; the class is Cloneable, so the null branch is not
     * reached.
     */
    @Override
    public  Profile clone() {
        try {
            return (Profile) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

}
