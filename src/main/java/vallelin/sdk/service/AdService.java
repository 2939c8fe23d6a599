package vallelin.sdk.service;

import android.location.Location;

import com.wordnik.client.model.AdRequestCall;
import com.wordnik.client.model.AdRequestReply;
import com.wordnik.client.model.AdResponseReply;
import com.wordnik.client.model.Diagnostics;
import com.wordnik.client.model.InitializeReply;
import com.wordnik.client.model.TerminateReply;

import java.util.Map;

import vallelin.sdk.AdRequest;
import vallelin.sdk.model.AdResult;
import vallelin.sdk.model.UserData;

/**
 * <p>
 * This interface defines methods for initializing the ad service and
 * requesting ads from the ad service.
 * </p>
 * 
 */
public interface AdService {
	
	/**
	 * Interface fields are implicitly public static final, so this is always null and cannot be
	 * reassigned.
	 */
	public AdRequest emptyRequest = null;

	/**
	 * This method sends Vast ad request.
	 *
	 * @param vastParams
	 *            Encoded parameters for Vast ad request
	 * @param xappAdsParams
	 *            Encoded parameters for Xapp ad request
	 * @return AdRequestReply returned by the service for the Vast ad request.
	 *         For more information about the response fields see the Swagger
	 *         doc.
	 */
	public AdRequestReply sendAdRequest(AdRequestCall vastParams, Map<String, String> xappAdsParams);

	/**
	 * This method requests an advertisement.
	 * 
	 * @param sessionKey
	 *            This is a session key that was retrieved from the startup
	 *            method.
	 * @param adRequest
	 *            This is a request for the type of advertisement.
	 * @return request Includes a key and the requested advertisement. For more
	 *         information about the request fields see the Swagger doc.
	 */

	public AdRequestReply requestAd(String sessionKey, AdRequest adRequest);

	/**
	 * This method is called when an ad finally reaches an outcome.
	 * 
	 * @param sessionKey
	 *            This is a session key previously retrieved from the
	 *            startup method.
	 * @param adId
	 *            Identifies the advertisement that's being responded to.
	 * @param requestKey
	 *            This is a key identifier provided from the ad request
	 *            method.
	 * @param adResult
	 *            This is the reply sent back by this module.
	 * @param userInformation
	 *            This represents some identifying information about the user
	 *            who is receiving or has received the advertisement.
	 * @param diagnosticInformation
	 *            This represents some identifying information about the device
	 *            that is receiving or has received the advertisement.
	 * @return AdResponseReply returned by the service. For more information
	 *         about the response fields see the Swagger doc.
	 */

	public AdResponseReply sendAdResponse(String sessionKey, String adId,
			String requestKey, AdResult adResult, UserData userInformation,
			Diagnostics diagnosticInformation);

	/**
	 * This method initializes the session with the service provider.
	 * 
	 * @param apiKey
	 *            Identifies the customer or developer of this application to
	 *            the network
	 * @param applicationKey
	 *            Identifies this application.
	 * @param userInformation
	 *            Information identifying the user.
	 * @param location
	 *            Optional location information.
	 * @return InitializeReply Contains the key used to identify the session
	 *         which should be used for any operations performed within this
	 *         session. For more information about the response fields see the
	 *         Swagger doc.
	 */

	public InitializeReply initialize(String apiKey, String applicationKey,
			UserData userInformation, Location location);

	/**
	 * Terminates the specified session.
	 * 
	 * @param sessionKey
	 *            This is a session key that was retrieved from the Initialise
	 *            method.
	 * @return TerminateReply This is the reply sent back by the service. For
	 *         more information about the response fields see the Swagger doc.
	 */

	public TerminateReply terminate(String sessionKey);
}
