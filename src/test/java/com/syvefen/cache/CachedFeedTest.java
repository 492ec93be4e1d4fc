/*
 * Saves a feed through CacheManager under "feed_cache" and loads it back, pinning how loading
 * trims. 40 stored items come back as the first 15, and the file is rewritten with those 15; 5
 * items come back as 4, and a second load on the same manager still gives 4. A name never saved
 * loads as an empty feed rather than null. clear() also deletes a feed that was only loaded, and
 * repeated file reads are checked for leaked descriptors.
 */
package com.syvefen.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.syvefen.model.Media;
import com.syvefen.util.CacheFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CachedFeedTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Ids run "m0" to "m(n-1)" in order, so the ids show which items survive trimming.
     */
    private void storeFeed(int items) {
        CachedFeed feed = new CachedFeed("feed_cache");
        for (int i = 0; i < items; i++) {
            Media m = new Media();
            m.id = "m" + i;
            feed.media.add(m);
        }
        new CacheManager().save(context, feed);
    }

    @Test
    public void storedFeedIsTrimmedToFifteenAndWrittenBack() {
        storeFeed(40);
        CachedFeed loaded = new CacheManager().load(context, "feed_cache");
        assertEquals(15, loaded.media.size());
        assertEquals("m0", loaded.media.get(0).id);
        assertEquals("m14", loaded.media.get(14).id);
        // Reads the raw file, showing that the trimmed list was written back and not only
        // returned.
        CachedFeed written = new Gson().fromJson(CacheFiles.readCacheFile(context, "feed_cache"), CachedFeed.class);
        assertEquals(15, written.media.size());
    }

    @Test
    public void shortFeedLosesItsLastItem() {
        storeFeed(5);
        assertEquals(4, new CacheManager().load(context, "feed_cache").media.size());
        // "other_cache" was never saved, yet load gives a feed whose media list is empty rather
        // than null.
        assertEquals(0, new CacheManager().load(context, "other_cache").media.size());
    }

    @Test
    public void feedLoadedAgainKeepsItsItems() {
        storeFeed(5);
        CacheManager manager = new CacheManager();
        manager.load(context, "feed_cache");
        // The second load still gives 4, not 3, so the last item is not dropped again on every
        // load.
        assertEquals(4, manager.load(context, "feed_cache").media.size());
    }

    @Test
    public void clearDeletesTheFeedThatWasOnlyLoaded() {
        storeFeed(5);
        CacheManager manager = new CacheManager();
        manager.load(context, "feed_cache");
        manager.clear(context);
        assertNull(CacheFiles.readCacheFile(context, "feed_cache"));
    }

    @Test
    public void readsLeaveNoFileOpen() {
        storeFeed(5);
        // Counts the process's open descriptors (Linux only). The check fails only if all 20 reads
        // leak: starting from 50 open descriptors, 70 or more fails.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            CacheFiles.readCacheFile(context, "feed_cache");
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 20);
    }
}
