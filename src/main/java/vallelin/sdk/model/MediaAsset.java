package vallelin.sdk.model;

import android.webkit.URLUtil;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import vallelin.sdk.XappAds;
import vallelin.sdk.callbacks.Callback;
import vallelin.sdk.util.AppLog;

/**
 * MediaAsset represents a resource along with the result of the loading of that
 * asset.
 */
public class MediaAsset {

  /**
   * 30 * 1000 = 30000 milliseconds, or thirty seconds.
   */
  public static final int DEFAULT_LOAD_TIMEOUT = 30 * 1000;

  protected static final String TAG = MediaAsset.class.getName();

  protected Long loadTime;

  protected String urlString;

  byte[] data;

  /**
   * Static, and always returns false whatever the state of any instance.
   */
  public static boolean ready() {
    return false;
  }

  /**
   * Creates a new file name from the url.
   * Last segment of the url string.
   */
  public String fileName() {
    // Without a slash, lastIndexOf gives -1 and the whole string is returned. A trailing slash
    // yields an empty name. For example, "a/b/c.mp3" gives "c.mp3".
    int previousIndexFromLast = getUrlString().lastIndexOf('/');
    return getUrlString().substring(previousIndexFromLast + 1);
  }

  public byte[] getData() {
    return data;
  }

  public Long getLoadTimeInMillis() {
    return loadTime;
  }

  /**
   * Creates a new @MediaAsset with the given url.
   *
   * @param urlString The url string of the resource.
   */
  public MediaAsset(String urlString) {
    this.urlString = urlString;
  }

  /**
   * Returns the url the media resources is located at.
   *
   * @return The resource's url.
   */
  public String getUrlString() {
    return urlString;
  }

  /**
   * Returns if the given resource is associated with this instance.
   *
   * @param resourcePath The full path to the resource/url in question.
   * @return True if the @resourcePath is associated with this instance.
   */
  public boolean isResourceIdentical(String resourcePath) {
    if (resourcePath == null) {
      return false;
    }

    return urlString.equals(resourcePath);
  }

  /**
   * Loads the asset with the given network timeout.
   *
   * @param networkTimeout The time to wait for the asset to download before
   *          issuing an error.
   * @param callback The block to fire when the asset has loaded or failed.
   */
  public MediaAsset load(int networkTimeout, Callback<Boolean> callback) {
    throwIfNotOnBackground();
    /* Begin normalizing ad urlString */

    final MediaAsset self = this;
    long startTime = System.currentTimeMillis();

    // Rewrites urlString in place only when URLUtil rejects it, so later calls see the encoded
    // form. Parse failures are reported to the callback and return null instead of this.
    if (!URLUtil.isValidUrl(urlString)) {
      try {
        URL url = new URL(urlString);
        URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
        urlString = uri.toString();
      } catch (MalformedURLException e) {
        Error.handle(Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, "MalformedURLException: " + e.getMessage()).call(callback);
        return null;
      } catch (URISyntaxException e) {
        Error.handle(Error.ERROR_CODE_AD_RESOURCE_LOAD_ERROR, "URISyntaxException: " + e.getMessage()).call(callback);
        return null;
      }
    }

    /* End normalizing ad imageUrl */

    AppLog.debug(TAG, "Loading ad image: " + fileName());

    // The fetch is asynchronous, and data stays null, with loaded() false, until AssetLoadCallback
    // receives bytes.
    XappAds.getInstance().getHttpService().fetch(this.urlString, networkTimeout, new AssetLoadCallback(self, callback, startTime));
    return self;
  }

  /**
   * Whether the asset is fully loaded and ready for use.
   */
  public boolean loaded()
  {
    return data != null;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public void setUrlString(String url) {
    urlString = url;
  }

  /*
   * Internal method that will throw if the library is not being accessed from
   * a background thread as indicated through the thread manager.
   */
  public void throwIfNotOnBackground() {
    // Throws IllegalThreadStateException whenever the thread manager says the current thread is
    // not a background thread.
    if (!XappAds.getInstance().getXappThreadManager().isWorkerThread()) {
      throw new IllegalThreadStateException(
          "Audio work requested off background thread.  This indicates illegal entry into the XappAds library.");
    }
  }
}
