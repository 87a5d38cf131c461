/*
 * Holds one mosque's record as plain fields: its name, address, who added it, an admin email, a
 * map of updater emails, and a SalahTime for each of Fajr, Zuhr, Asr, Maghrib, Isha and Juma.
 * There is no logic beyond getters and setters, so an empty instance from the no-argument
 * constructor can be filled field by field.
 */
package ml.afaan.salahtimes.models;

import java.util.HashMap;

public class Masjid {
    private String name;
    private String added_by;
    private String admin_email;
    /**
     * Keys and values are both strings; the map stays null until setUpdater_emails is called.
     */
    private HashMap<String, String> updater_emails;
    private Address address;
    private SalahTime Fajr;
    private SalahTime Zuhr;
    private SalahTime Asr;
    private SalahTime Maghrib;
    private SalahTime Isha;
    private SalahTime Juma;

    /**
     * Leaves every field null, for code that builds the object through the setters.
     */
    public Masjid() {
    }

    /**
     * Sets the name, address and six prayer times only; added_by, admin_email and updater_emails
     * stay null here.
     */
    public Masjid(String name, Address address, SalahTime Fajr, SalahTime Zuhr, SalahTime Asr, SalahTime Maghrib, SalahTime Isha, SalahTime Juma) {
        this.name = name;
        this.address = address;
        this.Fajr = Fajr;
        this.Zuhr = Zuhr;
        this.Asr = Asr;
        this.Maghrib = Maghrib;
        this.Isha = Isha;
        this.Juma = Juma;
    }

    public String getName() {
        return name;
    }

    public Address getAddress() {
        return address;
    }

    public SalahTime getFajr() {
        return Fajr;
    }

    public SalahTime getZuhr() {
        return Zuhr;
    }

    public SalahTime getAsr() {
        return Asr;
    }

    public SalahTime getMaghrib() {
        return Maghrib;
    }

    public SalahTime getIsha() {
        return Isha;
    }

    public SalahTime getJuma() {
        return Juma;
    }

    public String getAdded_by() {
        return added_by;
    }

    public String getAdmin_email() {
        return admin_email;
    }

    /**
     * Returns the stored map itself, so changes made through it show up in this Masjid.
     */
    public HashMap<String, String> getUpdater_emails() {
        return updater_emails;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setFajr(SalahTime Fajr) {
        this.Fajr = Fajr;
    }

    public void setZuhr(SalahTime Zuhr) {
        this.Zuhr = Zuhr;
    }

    public void setAsr(SalahTime Asr) {
        this.Asr = Asr;
    }

    public void setMaghrib(SalahTime Maghrib) {
        this.Maghrib = Maghrib;
    }

    public void setIsha(SalahTime Isha) {
        this.Isha = Isha;
    }

    public void setJuma(SalahTime Juma) {
        this.Juma = Juma;
    }

    public void setAdded_by(String added_by) {
        this.added_by = added_by;
    }

    public void setAdmin_email(String admin_email) {
        this.admin_email = admin_email;
    }

    /**
     * Stores the given map reference as is, without copying it.
     */
    public void setUpdater_emails(HashMap<String, String> updater_emails) {
        this.updater_emails = updater_emails;
    }
}
