package vallelin.sdk;

import com.wordnik.client.model.InitializeReply;

/**
 * Default Resource initialization task. This allows download of default images to
 * be done off the UI thread once we have gotten images from the services
 */
final class ResourceInitTask implements Runnable {
  /**
   * SessionStarter posts this to the background handler so resource loading runs off the calling
   * thread.
   */
  final InitializeReply reply;
  final SessionManagerImpl owner;

  ResourceInitTask(final SessionManagerImpl owner, final InitializeReply reply) {
    this.owner = owner;
    this.reply = reply;
  }

  @Override
  public final void run() {
    XappAds.getInstance().getDefaultResourceService().loadResources(reply);
  }
}
