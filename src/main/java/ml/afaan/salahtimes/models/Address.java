/*
 * Holds a masjid address as four strings and joins them into one display line. The four-argument
 * constructor takes the parts in country, state, city, extra order, the reverse of the order
 * asString prints.
 */
package ml.afaan.salahtimes.models;

/**
 * Plain data holder for a masjid's address. The no-arg constructor, getters and setters let the
 * database map it.
 */
public class Address {
    private String country;
    private String state;
    private String city;
    private String extra;

    public Address() {
    }

    public Address(String country, String state, String city, String extra) {
        this.country = country;
        this.state = state;
        this.city = city;
        this.extra = extra;
    }

    /**
     * Joins the parts on one line, the extra line first and the country last, e.g.
     * "12 Park Road, Leeds, England, UK".
     */
    public String asString() {
        // No part is skipped: an empty city gives "12 Park Road, , England, UK", and a null part
        // prints as "null" through string concatenation.
        return extra + ", " + city + ", " + state + ", " + country;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getExtra() {
        return extra;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
