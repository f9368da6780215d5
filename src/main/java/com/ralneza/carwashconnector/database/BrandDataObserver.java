/*
 * Keeps one process-wide copy of a brand's data in step with the Firebase realtime database node
 * brands/<brandId>/data. start() records the brand and listener, detaches any earlier database
 * listener and attaches a new one. Each change deserializes a BrandData, strips null list entries,
 * appends sites from the sites child, stores the result and refreshes image URLs through
 * ImageManager. The ObserverListener hears only the first read that yields data, or a
 * cancellation, and is then cleared; other code reads the data back through getBrandData().
 * setApplicationContext must have been called before a change arrives, or image URLs are not
 * refreshed for it.
 */
package com.ralneza.carwashconnector.database;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralneza.carwashconnector.mobileassets.ImageManager;

import java.util.Collections;

/**
 * Singleton that observes the brand data in Firebase.
 * The listener is only notified; the data itself is read through getBrandData().
 */
public class BrandDataObserver {
    public static final String DATA_CHANGE_MESSAGE = "brandDataChange";
    private static final String TAG = "_BrandDataObserver_";

    /**
     * Created eagerly when the class loads, so the constructor's database lookup runs at that
     * moment.
     */
    private static final BrandDataObserver INSTANCE = new BrandDataObserver();
    public static BrandDataObserver getInstance() {
        return INSTANCE;
    }
    /**
     * Stays null until a snapshot deserializes to non-null data, and is reset to null when a read
     * is cancelled.
     */
    private BrandData brandData = null;
    private int brandId = -1;
    private DatabaseReference databaseReference = null;
    private ValueEventListener valueEventListener = null;
    /**
     * One-shot: it is cleared after being notified, so later changes do not call it again.
     */
    private ObserverListener observerListener = null;
    /**
     * Without a context, changes still update brandData but image URLs are not refreshed.
     */
    private Context applicationContext = null;
    private DatabaseReference mDatabase;

    BrandDataObserver() {
        Log.d(TAG, "BrandData constructor called");
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    public BrandData getBrandData() {
        return brandData;
    }

    public void setBrandData(BrandData brandData) {
        this.brandData = brandData;
    }

    public int getBrandId() {
        return brandId;
    }

    public ObserverListener getObserverListener() {
        return observerListener;
    }

    public void setObserverListener(ObserverListener observerListener) {
        this.observerListener = observerListener;
    }

    public void setApplicationContext(Context context) {
        this.applicationContext = context;
    }

    /**
     * The listener is stored before stop() runs; stop() only detaches the database listener, so
     * the new listener survives it.
     */
    public void start(int brandId, ObserverListener observerListener) {
        this.brandId = brandId;

        Log.d(TAG, "BrandData start called");
        setObserverListener(observerListener);

        // Stop any already running listener before attaching a new one
        stop();

        // brandId becomes a path segment; for example 7 gives brands/7/data.
        databaseReference = mDatabase.child("brands").child(brandId + "").child("data");
        valueEventListener = databaseReference.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.d(TAG, "BrandData onDataChange() called");
                // getValue yields null when the node holds nothing, in which case brandData keeps
                // its previous value and nobody is notified.
                BrandData data = dataSnapshot.getValue(BrandData.class);
                if(data!=null){
                    if(data.getSellableItems()!=null){
                        //remove the null values left after being pulled from firebase
                        data.getSellableItems().getSections().removeAll(Collections.singleton(null));
                        data.getSellableItems().getTax().removeAll(Collections.singleton(null));

                        for(SellableItemsSection section : data.getSellableItems().getSections())
                            section.getProducts().removeAll(Collections.singleton(null));
                    }

                    // Each site child is deserialized on its own and appended to the list of the
                    // freshly built object, which starts empty, so sites do not pile up across
                    // changes.
                    DataSnapshot sitesSnapshot = dataSnapshot.child("sites");
                    if(sitesSnapshot!=null){
                        for (DataSnapshot siteSnap : sitesSnapshot.getChildren()) {
                            MapSite site = siteSnap.getValue(MapSite.class);
                            data.getMapSites().add(site);
                        }
                    }
                    // Stored before notifying, so the listener can already read it through
                    // getBrandData().
                    setBrandData(data);
                    if(getObserverListener()!=null){
                        getObserverListener().onFirstDBReadComplete();
                        // Only the first db read is reported to the listener
                        setObserverListener(null);
                    }
                }
                // Runs on every change, not only the first; it reads back the stored data, so a
                // null snapshot refreshes images from the previous data.
                if(applicationContext!=null && BrandDataObserver.getInstance().getBrandData()!=null){
                    ImageManager.getInstance().updateImageUrls(applicationContext, BrandDataObserver.getInstance().getBrandData().getMobileAppAssets().getImages());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value
                setBrandData(null);
                // Clearing the data and still notifying lets a caller waiting on the first read go
                // on and find null.
                if(getObserverListener()!=null) {
                    getObserverListener().onFirstDBReadComplete();
                    // Only the first db read is reported to the listener
                    setObserverListener(null);
                }
            }
        });
    }

    /**
     * The reference fields stay set after removal, and a later start() replaces them.
     */
    public void stop(){
        Log.d(TAG, "BrandData stop called");
        if(databaseReference!=null && valueEventListener!=null){
            databaseReference.removeEventListener(valueEventListener);
        }
    }

    /**
     * True only once stored data carries app assets; it reads through the singleton rather than
     * this.
     */
    public boolean hasMobileAssets(){
        return (
                BrandDataObserver.getInstance().getBrandData()!=null &&
                        BrandDataObserver.getInstance().getBrandData().getMobileAppAssets()!= null
        );
    }
    /**
     * True only once stored data carries sellable items.
     */
    public boolean hasSellableItems(){
        return (
                BrandDataObserver.getInstance().getBrandData()!=null &&
                        BrandDataObserver.getInstance().getBrandData().getSellableItems()!= null
        );
    }
}
