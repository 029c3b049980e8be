/*
 * Geocodes a free-text address with the platform Geocoder. It returns the first match as a
 * ResolvedAddress with latitude and longitude, or null when nothing matches. Only the address
 * string goes through the Intent, not the Context, so fromIntent just replaces the address on an
 * instance that already holds a Context.
 */
package com.gardelia.network.requests;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import com.gardelia.model.ResolvedAddress;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class ResolveAddressRequest extends BaseRequest {

    private static final String ADDRESS_FOR_RESOLVE = "address_for_resolve";
    private String address;
    private Context context;

    public ResolveAddressRequest(Context context, String address){
        this.address = address;
        this.context = context;
    }

    @Override
    public Serializable execute() throws Exception {
        return getLocationFromAddress(address);
    }

    @Override
    public Intent toIntent(Intent intent) {
        intent.putExtra(ADDRESS_FOR_RESOLVE, address);
        return intent;
    }

    @Override
    public void fromIntent(Intent intent) {
        this.address = intent.getStringExtra(ADDRESS_FOR_RESOLVE);
    }

    private ResolvedAddress getLocationFromAddress(String strAddress) throws IOException {

        Geocoder coder = new Geocoder(context);
        List<Address> addresslist;

        ResolvedAddress result = null;

        // Up to 5 candidates are requested, but only the first is used. getFromLocationName can
        // throw IOException, for example when the geocoding service is unavailable, and that
        // exception propagates out of execute.
        addresslist = coder.getFromLocationName(strAddress, 5);
        // A null or empty list leaves result null, which execute returns unchanged.
        if (addresslist != null && addresslist.size() > 0) {
            Address location = addresslist.get(0);
            result = new ResolvedAddress(address, location.getLatitude(), location.getLongitude());
        }

        return result;
    }

}
