/*
 * Callbacks for one inbox fetch: parsed notifications on success, otherwise a failure with no
 * data.
 */
package com.syvefen.notification;

import com.syvefen.notification.activity.ActivityNotification;

import java.util.List;

public interface NotificationListener {
    public void onSuccess(List<ActivityNotification> notification);

    public void onFailure();
}
