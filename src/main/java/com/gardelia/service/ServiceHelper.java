/*
 * Gives callers one static method per RestService operation. Each method builds an explicit intent
 * for RestService tagged with a request code, lets the matching request object write its
 * parameters into it through toIntent, and starts the service, which queues the work. The
 * next-part and location calls carry no parameters, because RestService takes their inputs from
 * the application's LoadingParams.
 */
package com.gardelia.service;

import android.content.Context;
import android.content.Intent;

import com.gardelia.network.requests.AccessTokenRequest;
import com.gardelia.network.requests.GetDataRequest;
import com.gardelia.network.requests.InstagramDeleteLikeRequest;
import com.gardelia.network.requests.InstagramLogoutRequest;
import com.gardelia.network.requests.LikeInstagramPhotoRequest;
import com.gardelia.network.requests.ResolveAddressRequest;

public class ServiceHelper {

	public static final String REQUEST_CODE = "REQUEST_CODE";
	/**
	 * RestService falls back to this when the REQUEST_CODE extra is absent; it matches no case
	 * there, so nothing runs.
	 */
	public static final int UNKNOWN_REQUEST_CODE = -1;
	/**
	 * Codes 100 to 107 must stay unique and match the cases in RestService.processRequest, or a
	 * request falls to the default branch and is ignored.
	 */
	public static final int ACCESS_TOKEN_REQUEST_CODE = 100;
	public static final int GET_DATA_REQUEST_CODE = 101;
	public static final int GET_RESOLVE_ADDRESS_REQUEST_CODE = 102;
	public static final int INSTAGRAM_LOGOUT_REQUEST_CODE = 103;
	public static final int INSTAGRAM_LIKE_PHOTO_REQUEST_CODE = 104;
	public static final int INSTAGRAM_DELETE_LIKE_PHOTO_REQUEST_CODE = 105;
	public static final int GET_NEXT_PART_DATA_REQUEST_CODE = 106;
	public static final int GET_LOCATION_REQUEST_CODE = 107;

	public static void requestForAccessToken(Context activity, String code) {
		activity.startService(new AccessTokenRequest(code)
				.toIntent(getServiceIntent(activity, ACCESS_TOKEN_REQUEST_CODE)));
	}

	public static void requestForGetData(Context activity, String requestUri) {
		activity.startService(new GetDataRequest(requestUri).toIntent(getServiceIntent(activity, GET_DATA_REQUEST_CODE)));
	}
	private static Intent getServiceIntent(Context activity, int requestCode) {
		// The explicit target class means the intent is delivered only to RestService.
		return new Intent(activity, RestService.class).putExtra(REQUEST_CODE, requestCode);
	}

	public static void requestForResolveAddress(Context activity, String address) {
		activity.startService(new ResolveAddressRequest(activity, address).toIntent(getServiceIntent(activity, GET_RESOLVE_ADDRESS_REQUEST_CODE)));
	}

	public static void requestForLogout(Context activity) {
		activity.startService(new InstagramLogoutRequest().toIntent(getServiceIntent(activity, INSTAGRAM_LOGOUT_REQUEST_CODE)));
	}

	public static void requestForLikeInstagramPhoto(Context context,String itemId, String accessToken) {
		// The request constructor takes the token first and the item id second, the reverse of
		// this method's parameters; the same holds for the delete-like call below.
		context.startService(new LikeInstagramPhotoRequest(accessToken, itemId).toIntent(getServiceIntent(context,
				INSTAGRAM_LIKE_PHOTO_REQUEST_CODE)));
	}

	public static void requestForDeleteLikeInstagramPhoto(Context context,String itemId, String accessToken) {
		context.startService(new InstagramDeleteLikeRequest(accessToken, itemId).toIntent(getServiceIntent(context,
				INSTAGRAM_DELETE_LIKE_PHOTO_REQUEST_CODE)));
	}

	public static void requestForNextPartData(Context context) {
		context.startService(getServiceIntent(context, GET_NEXT_PART_DATA_REQUEST_CODE));
	}

    public static void requestForLocation(Context context) {
        context.startService(getServiceIntent(context, GET_LOCATION_REQUEST_CODE));
    }

}
