/*
 * Shows the masjids stored under the Firebase Realtime Database node "masjids" and lets the user
 * pick one. A value listener added in onCreate refills the adapter with each child's name,
 * formatted address and key, then dismisses the progress dialog shown at start. Tapping a row
 * saves that key as "masjid_key" in the private preferences file and opens MainActivity, closing
 * this screen. UpdateTime reads the same key from the same file. onDestroy detaches the listener
 * that onCreate attached.
 */
package ml.afaan.salahtimes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import ml.afaan.salahtimes.models.Address;

public class SetMasjid extends AppCompatActivity {

    private ListView listView;
    ProgressDialog progressDialog;
    MasjidListAdapter masjidListAdapter;
    private DatabaseReference ref;
    private ValueEventListener masjidListener;
    /**
     * Preferences file name; UpdateTime uses the same name to read the "masjid_key" saved here.
     */
    public String MY_PREFS_NAME = "ml.afaan.salahtimes.preferences";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_masjid);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The dialog cannot be cancelled, so it blocks the screen until the listener reports data
        // or cancellation; both callbacks dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Salah Times");
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        listView = (ListView)findViewById(R.id.masjid_list);
        masjidListAdapter = new MasjidListAdapter(this);
        listView.setAdapter(masjidListAdapter);

        // Listening on the parent node delivers all masjids in one snapshot, so any change to any
        // masjid refills the whole list.
        ref = FirebaseDatabase.getInstance().getReference().child("masjids");

        masjidListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Runs once with the current data and again on every later change under "masjids".
                // Each child's key is the id that a tap saves. The list is refilled each time.
                masjidListAdapter.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Address address = postSnapshot.child("address").getValue(Address.class);
                    masjidListAdapter.add(new MasjidListItem(postSnapshot.child("name").getValue(String.class), address.asString(), postSnapshot.getKey()));
                }

                masjidListAdapter.notifyDataSetChanged();
                listView.invalidateViews();
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
                Log.w("SalahTimes-SetMasjid", "loadPost:onCancelled", databaseError.toException());
            }
        };
        ref.addValueEventListener(masjidListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the adapter, which holds items in the order the snapshot's
                // children were read in the last refill.
                MasjidListItem tmpItem = (MasjidListItem) listView.getAdapter().getItem(position);
                String masjidId = tmpItem.masjidId;

                SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString("masjid_key", masjidId);
                // commit writes synchronously, so the key is on disk before MainActivity is
                // started on the next line.
                editor.commit();

                startActivity(new Intent(SetMasjid.this, MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the listener would keep firing after the screen is gone and touch its
        // adapter and dialog.
        ref.removeEventListener(masjidListener);
    }
}
