/*
 * Acts on the choice made in a feed item's popup menu. It shares the media, opens it in an
 * external app, or posts a MediaEvent on the shared event bus for the download action.
 */
package com.syvefen.adapter;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.syvefen.event.MediaEvent;
import com.syvefen.free.R;
import com.syvefen.model.Media;
import com.syvefen.util.AppUtils;
import com.syvefen.util.BusProvider;

class MediaMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final Media media;
    final FeedAdapter adapter;

    MediaMenuItemClickListener(FeedAdapter adapter, Media media) {
        this.adapter = adapter;
        this.media = media;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_share:
                AppUtils.shareMedia(adapter.activity, media);
                break;

            case R.id.action_download:
                // No download happens here; only the bus's subscribers receive the event.
                BusProvider.getBus().post(new MediaEvent(media));
                break;

            case R.id.menu_open_external:
                AppUtils.openInExternalApp(adapter.activity, media);
                break;

            default:
                // Unknown items return false, so the menu treats the click as not handled.
                result = false;
                break;
        }

        return result;
    }
}
