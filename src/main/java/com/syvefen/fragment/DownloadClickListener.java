package com.syvefen.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.syvefen.util.AppUtils;

/**
 * Downloads only with storage permission. Otherwise the request uses code 0, which
 * onRequestPermissionsResult matches to start the download when granted.
 */
class DownloadClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;

    DownloadClickListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (android.support.v4.b.a_2.a(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            AppUtils.downloadMedia(fragment.getActivity(), fragment.medium);
        } else {
            android.support.a.a.a_2.a(fragment, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }
}
