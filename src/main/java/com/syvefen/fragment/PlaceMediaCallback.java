/*
 * Handles the media answer for one place in NearbyPlacesFragment's fan-out of requests. Every
 * instance shares the same tag list and flag array, and each instance owns one index. A place that
 * has media adds a LocationTag with its most-liked picture, while a place without media adds
 * nothing. Either way the place's flag is set, and the flag check then decides whether to hand the
 * list to onPlacesLoaded.
 */
package com.syvefen.fragment;

import android.content.Context;

import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Location;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;
import com.syvefen.util.AppUtils;
import com.syvefen.view.LocationTag;

import java.util.List;

import retrofit.client.Response;

class PlaceMediaCallback extends ServiceCallback<ServiceResponse<List<Media>>> {

    final NearbyPlacesFragment parent;
    final Location location;
    final List list;
    final boolean[] loadedFlags;
    final int index;

    PlaceMediaCallback(NearbyPlacesFragment parent, Context context,
            Location location, List list, boolean[] loadedFlags, int index) {
        super(context);
        this.parent = parent;
        this.location = location;
        this.list = list;
        this.loadedFlags = loadedFlags;
        this.index = index;
    }

    @Override
    public void success(ServiceResponse<List<Media>> mediaResponse, Response response) {
        onMediaLoaded(mediaResponse, response);
    }

    public void onMediaLoaded(ServiceResponse<List<Media>> mediaResponse, Response response) {

        // An answer that arrives after the fragment is detached is dropped without setting its
        // flag.
        if (!this.parent.isAdded()) {
            return;
        }

        if (mediaResponse.data.size() > 0) {

            // the place is shown with its most liked picture
            Media maxLiked = mediaResponse.data.get(0);

            for (Media media : mediaResponse.data) {
                // Only a strictly higher count replaces the current pick, so ties keep the
                // earliest: likes 5, 9, 9 pick the first 9.
                maxLiked = media.likes.count > maxLiked.likes.count ? media : maxLiked;
            }

            String imageUrl = maxLiked.images.low_resolution.url;
            LocationTag tag = new LocationTag();
            tag.location = this.location;
            tag.imageUrl = imageUrl;
            list.add(tag);
        }

        // Answers arrive in any order, so the flags fill in whatever order the requests finish:
        // with three places, [true, false, true] waits for index 1.
        this.loadedFlags[index] = true;

        // publish once every place has answered
        if (AppUtils.allTrue(this.loadedFlags)) {
            this.parent.onPlacesLoaded(list);
        }

    }
}
