/*
 * Keeps advertisements in insertion order; add and remove are synchronized on this instance, so
 * concurrent callers run one at a time.
 */
package vallelin.sdk;

import java.util.ArrayList;
import java.util.List;

public final class AdvertisementList {
    private List<Advertisement> advertisements;

    public AdvertisementList() {
        advertisements = new ArrayList<Advertisement>();
    }

    public final synchronized void add(Advertisement advertisement) {
        // contains compares with equals, so adding an equal advertisement twice leaves a single
        // entry.
        if (!advertisements.contains(advertisement)) {
            advertisements.add(advertisement);
        }
    }

    public final synchronized boolean remove(Advertisement advertisement) {
        return advertisements.remove(advertisement);
    }
}
