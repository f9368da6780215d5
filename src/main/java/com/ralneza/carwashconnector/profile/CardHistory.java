/*
 * Shows the signed-in user's eligible bonuses and card activity history in one list. onCreate
 * creates two empty lists and hands them to the adapter, then attaches realtime listeners on the
 * user's history and activeBonuses nodes. Each callback refills its own list in place and notifies
 * the adapter, so the adapter always reads the same list objects the listeners write. History is
 * re-sorted newest first on every update, and onDestroy detaches both listeners. With no signed-in
 * user nothing is attached, and the list shows only the activity title row.
 */
package com.ralneza.carwashconnector.profile;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralneza.carwashconnector.R;
import com.ralneza.carwashconnector.database.ActiveBonus;
import com.ralneza.carwashconnector.database.HistoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class CardHistory extends Activity {
    /**
     * Root database reference; both child paths below are built from it.
     */
    protected DatabaseReference mDatabase;
    /**
     * Kept as fields so onDestroy can detach the same listeners from the same references.
     */
    private DatabaseReference historyRef, activeBonusesRef;
    private ValueEventListener historyListener, activeBonusesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_history);

        // These instances are shared with the adapter, so listeners must clear and refill them
        // rather than assign new lists, or the view would stop seeing updates.
        final ArrayList<HistoryItem> historyItems = new ArrayList<>();
        final ArrayList<ActiveBonus> activeBonuses = new ArrayList<>();

        final ListView listView = (ListView)findViewById(R.id.history);
        final CardHistoryAdaptor cardHistoryAdaptor = new CardHistoryAdaptor(historyItems, activeBonuses, this);
        listView.setAdapter(cardHistoryAdaptor);
        // A transparent selector keeps rows from highlighting when tapped.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mDatabase = FirebaseDatabase.getInstance().getReference();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            historyRef = mDatabase.child("users").child(user.getUid()).child("history");
            // The listener fires once with the current data and again after every change under the
            // node; the returned listener is stored for removal in onDestroy.
            historyListener = historyRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each snapshot holds the whole node, so clearing first makes it replace the
                    // list instead of appending duplicates.
                    historyItems.clear();
                    for (DataSnapshot historySnapshot : dataSnapshot.getChildren()) {
                        HistoryItem item = historySnapshot.getValue(HistoryItem.class);
                        historyItems.add(item);
                    }
                    // Newest entries first; entries without a timestamp go last
                    Collections.sort(historyItems, new Comparator<HistoryItem>() {
                        @Override
                        public int compare(HistoryItem o1, HistoryItem o2) {
                            // Example: o1 at 10:00 and o2 at 12:00 gives d2.compareTo(d1) > 0, so
                            // o1 sorts after o2. If only d1 is null the result is 1, so o1 moves
                            // down.
                            Date d1 = o1.getTimestampAsDate(), d2 = o2.getTimestampAsDate();
                            if (d1 == null || d2 == null) {
                                return d1 == d2 ? 0 : (d1 == null ? 1 : -1);
                            }
                            return d2.compareTo(d1);
                        }
                    });
                    // Notified only after sorting, so the list never redraws in unsorted order.
                    cardHistoryAdaptor.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        if (user != null) {
            activeBonusesRef = mDatabase.child("users").child(user.getUid()).child("activeBonuses");
            activeBonusesListener = activeBonusesRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Bonuses are not sorted; they keep the order of the snapshot's children.
                    activeBonuses.clear();
                    for (DataSnapshot bonusSnapshot : dataSnapshot.getChildren()) {
                        ActiveBonus item = bonusSnapshot.getValue(ActiveBonus.class);
                        activeBonuses.add(item);
                    }
                    cardHistoryAdaptor.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are assigned under the same user check, so a non-null history listener
        // means the bonus listener was attached too.
        if (historyListener != null) {
            historyRef.removeEventListener(historyListener);
            activeBonusesRef.removeEventListener(activeBonusesListener);
        }
    }
}
