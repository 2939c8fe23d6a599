/*
 * Turns an ad request into a loaded advertisement and reports the outcome to the AdEventHandler
 * given to the constructor. loadAd gets a reply from the ad service through requestReply.
 * loadAdWithParams builds a DFP request call from the ad unit, network id and session key and
 * sends it with the extra params. Both pass the reply to handleReply, which rejects ads with a
 * call action on devices that cannot call, rejects unsuccessful replies, and otherwise loads the
 * advertisement, queues it on the ad director and reports it loaded. The requesting flag is set at
 * the start of each load and cleared when the reply is handled, when the service throws, or when
 * cancel() runs.
 */
package vallelin.sdk;

import com.wordnik.client.model.AdRequestAction;
import com.wordnik.client.model.AdRequestCall;
import com.wordnik.client.model.AdRequestReply;
import com.wordnik.client.model.DfpAdRequest;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import vallelin.sdk.managers.AdEventHandler;
import vallelin.sdk.managers.AdRequestHandler;
import vallelin.sdk.model.Error;
import vallelin.sdk.service.AdService;
import vallelin.sdk.util.AppLog;

public final class AdRequestManager implements AdRequestHandler {
  private String logTag = "AdRequestListenerManagerImpl";
  AtomicBoolean requesting = new AtomicBoolean(false);
  AdEventHandler listenerManager;

  public AdRequestManager(AdEventHandler listenerManager) {
    this.listenerManager = listenerManager;
  }

  /**
   * Scans the reply's actions for type "CALL"; one match is enough, so the loop stops at the
   * first.
   */
  private void handleReply(final AdRequestReply reply, final AdRequest adRequest) {
    boolean callAction = false;
    for (AdRequestAction action : reply.getActions()) {
      if (action.getActionType().equals("CALL")) {
        callAction = true;
        break;
      }
    }
    // Checks run in a fixed order: device call capability first, then the success flag, and only
    // then the load. A null success value counts as a failure.
    if (callAction && !XappAds.getInstance().getDeviceInformation().canMakePhoneCalls()) {
      AppLog.debug(logTag, "failing ad request because ad has call action and device doees not have call capability.");
      listenerManager.onRequestFailed(adRequest,
          new Error(Error.ERROR_CODE_AD_REQUEST_INVALID_REQUEST, "The device cannot handle some actions associated with the ad. ",
              " Requested ad with call action on device that cannot make a phone call."));
    } else if (reply.getSuccess() == null || !reply.getSuccess()) {
      listenerManager.onRequestFailed(adRequest, Error.handle(Error.ERROR_CODE_AD_REQUEST, "Ad Request Failed: " + reply.getErrorMessage()));
    } else {
      final Advertisement advertisement = new Advertisement().adRequestReplyToAdvertisement(adRequest, reply);
      try {
        advertisement.load();
        // Load time in milliseconds is the nanoseconds elapsed since adLoadStart divided by
        // 1,000,000; for example, 250,000,000 ns gives 250.
        advertisement.adLoaded = (System.nanoTime() - advertisement.adLoadStart) / 1000000L;
        advertisement.loaded = true;
        // The ad goes into the ad director's queue before listeners hear that it loaded.
        XappAds.getInstance().getAdDirector().queue.add(advertisement);
        listenerManager.onAdLoaded(advertisement);
      } catch (final Error e) {
        listenerManager.onRequestFailed(adRequest, Error.handle(Error.ERROR_CODE_AD_REQUEST, e, "Advertisement did not load properly. "));
      }
    }
    // Cleared after every branch above that returns normally, so isReady reports false again once
    // the reply has been dealt with.
    requesting.set(false);
  }

  private AdRequestReply requestReply(final AdRequest adRequest) {
    AdService adService = XappAds.getInstance().getAdService();
    AdRequestReply reply = null;
    try {
      // An Error from the service is reported here and leaves reply null, which loadAd uses to
      // skip handleReply. The completion log below runs in both cases.
      reply = adService.requestAd(XappAds.getInstance().getXappSessionManager().getSessionKey(), adRequest);
    } catch (final Error e) {
      requesting.set(false);
      listenerManager.onRequestFailed(adRequest, e);
    }
    AppLog.info(XappAds.class.getName(), "AdRequest Complete");
    return reply;
  }

  @Override
  public void loadAd(AdRequest adRequest) {
    requesting.set(true);

    final AdRequestReply reply = requestReply(adRequest);
    // a failed request has already been reported to the listeners
    if (reply != null) {
      handleReply(reply, adRequest);
    }
  }

  @Override
  public void loadAdWithParams(final AdRequest adRequest, String adUnit, String networkId, HashMap<String, String> params) {
    requesting.set(true);
    AdService adService = XappAds.getInstance().getAdService();
    final DfpAdRequest dfpAdRequest = new DfpAdRequest();
    dfpAdRequest.setAdUnit(adUnit);
    dfpAdRequest.setNetworkId(networkId);

    final AdRequestCall adRequestCall = new AdRequestCall();
    adRequestCall.setSessionKey(XappAds.getInstance().getXappSessionManager().getSessionKey());
    adRequestCall.setDfp(true);
    adRequestCall.setDfpRequest(dfpAdRequest);

    try {
      // Sending and handling share one try block, so an Error that escapes handleReply is also
      // reported as a request failure.
      final AdRequestReply reply = adService.sendAdRequest(adRequestCall, params);
      handleReply(reply, adRequest);
    } catch (final Error e) {
      requesting.set(false);
      listenerManager.onRequestFailed(adRequest, e);
    }

    AppLog.info(XappAds.class.getName(), "AdRequest Complete");
  }

  @Override
  public boolean isReady() {
    // Returns the requesting flag. It is true from the start of a load until the reply is handled,
    // the request fails, or cancel() runs.
    return requesting.get();
  }

  @Override
  public void cancel() {
    // Only clears the flag; nothing here stops a service call that is already running.
    requesting.set(false);
  }
}
