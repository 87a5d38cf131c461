/*
 * Turns MasjidListItem objects into masjid_list_item rows, filling the name and address labels.
 * The constructor starts the adapter empty, so items arrive through ArrayAdapter's own add
 * methods.
 */
package ml.afaan.salahtimes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the masjid list in SetMasjid, each showing a masjid's name and address.
 */
public class MasjidListAdapter extends ArrayAdapter<MasjidListItem> {

    public MasjidListAdapter(Context context) {
        super(context, R.layout.masjid_list_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list passes one and inflates a new one only otherwise.
        // attachToRoot is false because the ListView adds the row itself.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.masjid_list_item, parent, false);
        }
        MasjidListItem item = getItem(position);
        ((TextView) row.findViewById(R.id.lbl_item_masjid_name)).setText(item.masjidName);
        ((TextView) row.findViewById(R.id.lbl_item_masjid_address)).setText(item.masjidAddress);
        return row;
    }
}
