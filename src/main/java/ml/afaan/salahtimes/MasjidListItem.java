/*
 * Plain holder for a masjid's display name, address text and id, set as public fields by the
 * constructor.
 */
package ml.afaan.salahtimes;

public class MasjidListItem {
    public String masjidName, masjidAddress, masjidId;

    public MasjidListItem(String masjidName, String masjidAddress, String masjidId){
        this.masjidName = masjidName;
        this.masjidAddress = masjidAddress;
        this.masjidId = masjidId;
    }
}
