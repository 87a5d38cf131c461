/*
 * Lists the stored masjids and checks that the list grows when one is added while the screen is
 * open. It also checks that a row shows the name and the joined address, and that tapping a row
 * stores its key in preferences, finishes the screen and opens MainActivity showing that masjid.
 */
package ml.afaan.salahtimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SetMasjidTest extends AppTest {

    @Test
    public void listsMasjidsAndStoresTheTappedOne() {
        storeMasjid("Masjid Noor");
        String second = storeMasjid("Masjid Huda");
        SetMasjid list = start(SetMasjid.class);
        ListView listView = (ListView) list.findViewById(R.id.masjid_list);
        ListAdapter adapter = listView.getAdapter();
        assertEquals(2, adapter.getCount());
        storeMasjid("Masjid Iqra");
        // The third masjid appears without restarting the screen, so the list follows the database
        // live.
        assertEquals(3, adapter.getCount());
        // Position 1 is the second masjid stored, so rows here follow insertion order.
        View row = adapter.getView(1, null, listView);
        assertEquals("Masjid Huda", ((TextView) row.findViewById(R.id.lbl_item_masjid_name)).getText().toString());
        assertEquals("12 Park Road, Leeds, England, UK", ((TextView) row.findViewById(R.id.lbl_item_masjid_address)).getText().toString());

        // Goes through the list's item-click listener with the row's position.
        shadowOf(listView).performItemClick(1);
        assertEquals(second, list.getSharedPreferences("ml.afaan.salahtimes.preferences", Context.MODE_PRIVATE).getString("masjid_key", null));
        assertTrue(list.isFinishing());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, nextStarted(list)).setup().get();
        idle();
        assertEquals("Masjid Huda", text(home, R.id.lbl_masjid_name));
    }
}
