/*
 * Runs network work off the main thread as an IntentService started by ServiceHelper, handling one
 * queued intent at a time. Each intent's REQUEST_CODE extra selects a handler. The handler builds
 * a request from the intent or from the application's LoadingParams, executes it, stores the
 * results on StareMapApplication and then sends a bare local broadcast named in
 * ServiceResultActions. Failures send ACTION_INSTAGRAM_LOADING_ERROR, sometimes with an
 * ERROR_REASON extra. The first-page and next-page handlers share the content list and the next
 * max timestamp, so paging continues from whichever handler last set it.
 */
package com.gardelia.service;

import static com.gardelia.service.ServiceHelper.*;
import static com.gardelia.service.ServiceResultActions.*;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.maps.model.LatLng;
import com.gardelia.R;
import com.gardelia.application.StareMapApplication;
import com.gardelia.instagram.InstagramUtils;
import com.gardelia.instagram.model.InstagramDataResponse;
import com.gardelia.model.AccessTokenResult;
import com.gardelia.model.GeoPhoto;
import com.gardelia.model.LoadingParams;
import com.gardelia.model.LocationResponse;
import com.gardelia.model.ResolvedAddress;
import com.gardelia.network.requests.AccessTokenRequest;
import com.gardelia.network.requests.GetDataRequest;
import com.gardelia.network.requests.GetLocationRequest;
import com.gardelia.network.requests.InstagramDeleteLikeRequest;
import com.gardelia.network.requests.InstagramLogoutRequest;
import com.gardelia.network.requests.LikeInstagramPhotoRequest;
import com.gardelia.network.requests.ResolveAddressRequest;
import com.gardelia.utils.ModelConverter;
import com.gardelia.utils.TimeComparator;
import com.gardelia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestService extends IntentService {

    private LocalBroadcastManager broadcastManager;

	public RestService() {
		super(RestService.class.getName());
	}

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, so every handler and error path can broadcast
        // through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
	protected void onHandleIntent(Intent intent) {
		processRequest(intent);
	}

	private void processRequest(Intent intent) {
        Log.v("SM", "intent service");
		// A missing extra yields -1, which reaches the default branch, does nothing and sends no
		// broadcast.
		int requestCode = intent.getIntExtra(REQUEST_CODE, UNKNOWN_REQUEST_CODE);
		switch (requestCode) {
		case ACCESS_TOKEN_REQUEST_CODE: {
            requestAccessToken(intent);
			break;
		}
		case GET_DATA_REQUEST_CODE: {
			requestData(intent);
			break;
		}
		case GET_RESOLVE_ADDRESS_REQUEST_CODE: {
			requestResolvingAddress(intent);
			break;
		}
		case INSTAGRAM_LOGOUT_REQUEST_CODE: {
			requestInstagramLogout();
			break;
		}
		case INSTAGRAM_LIKE_PHOTO_REQUEST_CODE: {
			requestInstagramLikePhoto(intent);
			break;
		}
		case INSTAGRAM_DELETE_LIKE_PHOTO_REQUEST_CODE: {
			requestInstagramDislikePhoto(intent);
			break;
		}
		case GET_NEXT_PART_DATA_REQUEST_CODE: {
			requestNextPartData(intent);
			break;
		}
        case GET_LOCATION_REQUEST_CODE: {
            requestLocation();
            break;
        }
		default: {
			break;
		}
		}
	}

    private void requestLocation() {
        GetLocationRequest request=new GetLocationRequest();
        try {
            LocationResponse response = (LocationResponse) request.execute();
            LoadingParams loadingParams = ((StareMapApplication)getApplication()).getLoadingParams();
            // Fills the location only when none is set yet, so a location taken from a resolved
            // address is not replaced. A null response or an existing location ends without any
            // broadcast.
            if(response!=null&&loadingParams.getLocation() == null){
                String latitudeStr = response.getLatitude();
                String longitudeStr = response.getLongitude();
                // Both coordinates must be non-empty. A value that is not a number makes
                // parseDouble throw, and the catch below reports it with the same reason.
                if(!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
                    loadingParams.setLocation(new LatLng(Double.parseDouble(latitudeStr), Double
                            .parseDouble(longitudeStr)));
                    sendBroadcastToBack(ACTION_NET_LOCATION_RETRIEVED);
                }else
                    errorReport(getString(R.string.warning_location_obtain_error));
            }
        } catch (Exception e) {
            errorReport(getString(R.string.warning_location_obtain_error));
            e.printStackTrace();
        }
    }

    private void requestInstagramDislikePhoto(Intent intent) {
        InstagramDeleteLikeRequest deleteLikeRequest = new InstagramDeleteLikeRequest();
        // The photo id and token travel in the intent built by
        // ServiceHelper.requestForDeleteLikeInstagramPhoto.
        deleteLikeRequest.fromIntent(intent);
        try {
            deleteLikeRequest.execute();
            sendBroadcastToBack(ACTION_INSTAGRAM_PHOTO_DISLIKED);
        } catch(Exception e) {
            e.printStackTrace();
            errorReport();
        }
    }

	private void requestInstagramLikePhoto(Intent intent) {
		try{
			LikeInstagramPhotoRequest likeRequest = new LikeInstagramPhotoRequest();
			likeRequest.fromIntent(intent);
			likeRequest.execute();
			sendBroadcastToBack(ACTION_INSTAGRAM_PHOTO_LIKED);
		}catch(Exception e){
			errorReport();
		}
	}

	private void requestInstagramLogout() {
		try{
			// The local token, user info and in-memory credentials are cleared only after the
			// logout request returns without throwing. On failure they stay, and an error is
			// broadcast.
			new InstagramLogoutRequest().execute();
			InstagramUtils.removeInstagramToken(this);
			InstagramUtils.clearInstagramUserInfo(this);
			((StareMapApplication)getApplication()).setInstagramCredentials(null);
			sendBroadcastToBack(ACTION_INSTAGRAM_LOGGED_OUT);
		}catch(Exception e){
			errorReport();
		}
	}

	private void requestResolvingAddress(Intent intent) {
		ResolveAddressRequest addressRequest = new ResolveAddressRequest(this, "");
		addressRequest.fromIntent(intent);
		StareMapApplication application = (StareMapApplication) getApplication();
		try {
			ResolvedAddress resultAddr = (ResolvedAddress) addressRequest.execute();
			if (resultAddr != null) {
				application.setResolvedAddress(resultAddr);
                // Setting the loading location to the resolved point means a later requestLocation
                // will not overwrite it.
                application.getLoadingParams().setLocation(new LatLng(resultAddr.getLat(), resultAddr.getLng()));
				sendBroadcastToBack(ACTION_ADDRESS_RESOLVED);
			}else
                errorReport();
		} catch (Exception e) {
			// Exceptions go to BugSense as well as to the error broadcast, while a null result
			// only broadcasts.
			BugSenseHandler.sendException(e);
			errorReport();
		}
	}

	private void requestNextPartData(Intent intent) {
		StareMapApplication application = (StareMapApplication) getApplication();
        LoadingParams loadingParams = application.getLoadingParams();
        String requestUrl;
        // Without a valid next max timestamp no request is made, and the end action tells
        // receivers paging is over. The location must already be set, because its coordinates go
        // into the URL.
        if(loadingParams.isNextMaxTimestampValid()) {
            requestUrl = InstagramUtils.makeSearchRequestUrl(String.valueOf(loadingParams.getMinTimestamp()), loadingParams.getLocation().latitude, loadingParams.getLocation().longitude, String.valueOf(loadingParams.getNextMaxTimeStamp()), InstagramUtils.getInstagramToken(this), loadingParams.getRadius());
            GetDataRequest getDataRequest = new GetDataRequest(requestUrl);
            InstagramDataResponse data = null;
            try {
                data = (InstagramDataResponse) getDataRequest.execute();
            } catch (Exception e) {
                BugSenseHandler.sendException(e);
                errorReport();
            }
            if (data != null) {
                //prepare the data
                List<GeoPhoto> content = application.getContent();

                if(content!=null){
                    List<GeoPhoto> orderedList = new ArrayList<GeoPhoto>();
                    orderedList.addAll(ModelConverter.convertInstagramToGridModel(data.getData()));
                    Collections.sort(orderedList, new TimeComparator());
                    //fill result list order by posted time, skipping items already present
                    for(GeoPhoto newItem:orderedList) {
                        // contains relies on GeoPhoto equality: if a page returns A, B and C and A
                        // is already shown, only B and C are appended, in sorted order.
                        if (!content.contains(newItem))
                            content.add(newItem);
                    }
                    // An empty page leaves the timestamp as it was.
                    if(!orderedList.isEmpty()) {
                        //next page starts from the posted time of the first sorted item
                        application.getLoadingParams().setNextMaxTimeStamp(Utils.convertStringToSeconds(orderedList.get(0).getPostedDate()));
                    }
                }
                // Sent even when the application has no content list, in which case nothing was
                // merged.
                sendBroadcastToBack(ACTION_INSTAGRAM_DATA_PARTIALLY_LOADED);
            } else {
                sendBroadcastToBack(ACTION_INSTAGRAM_DATA_PARTIALLY_END);
            }
        }else{
            sendBroadcastToBack(ACTION_INSTAGRAM_DATA_PARTIALLY_END);
        }
    }

	private void requestData(Intent intent) {
		GetDataRequest getDataRequest = new GetDataRequest();
		getDataRequest.fromIntent(intent);
		InstagramDataResponse data = null;
		try {
			data = (InstagramDataResponse) getDataRequest.execute();
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
			errorReport();
		}
		// A null result, whether returned or left by a caught exception, ends in the error
		// broadcast.
		if (data != null) {
			StareMapApplication application = (StareMapApplication) getApplication();
			// The raw response is kept on the application as well as the converted list.
			application.setInstagramData(data);
			//prepare the data
			List<GeoPhoto> content = application.getContent();

			if(content!=null){
				// Unlike the next-page path, the first page replaces the whole list rather than
				// merging into it.
				content.clear();
                List<GeoPhoto> orderedList = new ArrayList<GeoPhoto>();
				orderedList.addAll(ModelConverter.convertInstagramToGridModel(data.getData()));
                Collections.sort(orderedList, new TimeComparator());
                //fill result list order by posted time
				content.addAll(orderedList);
                if(!orderedList.isEmpty()) {
                    //next page starts from the posted time of the first sorted item
                    application.getLoadingParams().setNextMaxTimeStamp(Utils.convertStringToSeconds(orderedList.get(0).getPostedDate()));
                }
			}
			sendBroadcastToBack(ACTION_INSTAGRAM_DATA_LOADED);
		} else
            errorReport();
    }

	private void requestAccessToken(Intent intent) {
		AccessTokenRequest request = new AccessTokenRequest();
		request.fromIntent(intent);
		AccessTokenResult result = (AccessTokenResult) request.execute();
		// On success the credentials are kept in memory, and the token, username and profile
		// picture are persisted before ACTION_OAUTH_END is sent. getUser() must be non-null here.
		if (result != null){
			((StareMapApplication)getApplication()).setInstagramCredentials(result);
			InstagramUtils.saveInstagramToken(this, result.getAccessToken());
			InstagramUtils.saveInstagramUsername(this, result.getUser().getUsername());
			InstagramUtils.saveInstagramUserImage(this, result.getUser().getProfilePicture());
			sendBroadcastToBack(ACTION_OAUTH_END);
		}else
            errorReport();
	}

    /**
     * The intent carries only the action, so results reach receivers through the application state
     * set before this call.
     */
    private void sendBroadcastToBack(String action) {
        broadcastManager.sendBroadcast(new Intent(action));
    }

    private void errorReport() {
        broadcastManager.sendBroadcast(new Intent(ACTION_INSTAGRAM_LOADING_ERROR));
    }

    private void errorReport(String reason) {
        // Only the location handler uses this overload, so only its failures carry ERROR_REASON.
        broadcastManager.sendBroadcast(new Intent(ACTION_INSTAGRAM_LOADING_ERROR).putExtra(ERROR_REASON, reason));
    }
}
