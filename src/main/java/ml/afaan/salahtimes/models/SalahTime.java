/*
 * Stores one prayer time as an hour, a minute and a suffix string, plus an int updated_at and an
 * updated_by string, and turns the time into display text with asString.
 */
package ml.afaan.salahtimes.models;

public class SalahTime {
    private int time_hh;
    private int time_mm;
    private String time_aa;
    private int updated_at;
    private String updated_by;

    public SalahTime() {
    }

    /**
     * updated_at stays 0 and updated_by stays null; only the clock fields are set.
     */
    public SalahTime(int time_hh, int time_mm, String time_aa) {
        this.time_hh = time_hh;
        this.time_mm = time_mm;
        this.time_aa = time_aa;
    }


    /**
     * Pads hour and minute to two digits when they are 0 to 9, joins them with a colon and appends
     * time_aa with no space, so 5, 7, "AM" gives "05:07AM"; if time_aa was never set, the text
     * null is appended.
     */
    public String asString() {
        String time_string;
        if (time_hh > 9) {
            time_string = "" + time_hh;
        } else {
            time_string = "0" + time_hh;
        }
        time_string += ":";
        if (time_mm > 9) {
            time_string += time_mm;
        } else {
            time_string += "0" + time_mm;
        }
        time_string += time_aa;

        return time_string;
    }

    public int getTime_hh() {
        return time_hh;
    }

    public int getTime_mm() {
        return time_mm;
    }

    public String getTime_aa() {
        return time_aa;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public String getUpdated_by() {
        return updated_by;
    }

    public void setTime_hh(int time_hh) {
        this.time_hh = time_hh;
    }

    public void setTime_mm(int time_mm) {
        this.time_mm = time_mm;
    }

    public void setTime_aa(String time_aa) {
        this.time_aa = time_aa;
    }

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }

    public void setUpdated_by(String updated_by) {
        this.updated_by = updated_by;
    }
}
