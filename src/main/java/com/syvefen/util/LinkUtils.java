/*
 * Turns hashtags, @mentions, web addresses and email addresses in a TextView into clickable spans,
 * and opens users, media and locations found through API lookups. Each link method copies the
 * view's current text into a new SpannableString, adds spans, and sets the result back. Because
 * the copy keeps existing spans, each pass in linkAll builds on the spans the earlier passes
 * added. Tag clicks open TagActivity directly with the tag as JSON, while user clicks search the
 * API first and open the first user returned.
 */
package com.syvefen.util;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvefen.R;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.activity.PlaceDetailActivity;
import com.syvefen.activity.ProfileActivity;
import com.syvefen.activity.TagActivity;
import com.syvefen.api.APIService;
import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Location;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.Tag;
import com.syvefen.model.User;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.client.Response;

public class LinkUtils {

    /**
     * Matches one or more '@' followed by letters, digits, underscores or dots; the whole match,
     * '@' included, becomes the clickable range.
     */
    private static final Pattern PATTERN_USER = Pattern.compile("[@]+[a-zA-Z0-9_.]+\\b");
    /**
     * Matches one or more '#' followed by word characters, such as '#sunset' or '##sunset'.
     */
    private static final Pattern PATTERN_TAG = Pattern.compile("[#]+\\w+\\b");

    public static void linkAll(TextView textView) {
        linkTags(textView);
        linkUsers(textView);
        linkUrls(textView);
    }

    public static void linkUrls(TextView textView) {
        // Linkify first adds plain URLSpans; the loop below swaps each one for a ClickableUrlSpan
        // on the same range.
        Linkify.addLinks(textView, Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);

        Spannable spannable = new SpannableString(textView.getText());
        // The span array is a snapshot, so removing and adding spans inside the loop does not
        // change which spans are visited.
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan urlSpan : spans) {
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);
            spannable.removeSpan(urlSpan);
            ClickableUrlSpan clickableUrlSpan = new ClickableUrlSpan(urlSpan.getURL());
            spannable.setSpan(clickableUrlSpan, start, end, 0);
            spannable.setSpan(new TypefaceSpan("sans-serif"), start, end, 0);
        }
        textView.setText(spannable);
    }

    public static void linkTags(final TextView textView) {
        Spannable spannable = new SpannableString(textView.getText());
        Matcher matcher = PATTERN_TAG.matcher(spannable);
        while (matcher.find()) {
            spannable.setSpan(new ClickableTagSpan() {
                @Override
                public void onClick(View widget) {
                    // The range is read from the clicked view's text at click time, because the
                    // matcher's positions are not stored in the span.
                    Spanned spanned = (Spanned) ((TextView) widget).getText();
                    int start = spanned.getSpanStart(this);
                    int end = spanned.getSpanEnd(this);
                    Intent intent = new Intent(textView.getContext(), TagActivity.class);
                    CharSequence tagName = spanned.subSequence(start, end);
                    // Every '#' is removed, so '#sunset' becomes the tag name 'sunset'.
                    Tag tag = new Tag(tagName.toString().replace("#", ""));
                    // The tag reaches TagActivity as a JSON string under the "TAG" extra.
                    intent.putExtra("TAG", new Gson().toJson(tag));
                    textView.getContext().startActivity(intent);
                }
            }, matcher.start(), matcher.end(), 0);
            spannable.setSpan(new TypefaceSpan("sans-serif"), matcher.start(), matcher.end(), 0);
        }

        textView.setText(spannable);
    }

    public static void linkUsers(final TextView textView) {
        final Context context = textView.getContext();
        Spannable spannable = new SpannableString(textView.getText());
        Matcher matcher = PATTERN_USER.matcher(spannable);
        while (matcher.find()) {
            spannable.setSpan(new ClickableTagSpan() {
                @Override
                public void onClick(View widget) {
                    Spanned spanned = (Spanned) ((TextView) widget).getText();
                    int start = spanned.getSpanStart(this);
                    int end = spanned.getSpanEnd(this);
                    CharSequence userName = spanned.subSequence(start, end);
                    // Every '@' is stripped, leaving the name used as the search term.
                    userName = userName.toString().replace("@", "");
                    searchAndOpenProfile(context, userName.toString());
                }
            }, matcher.start(), matcher.end(), 0);
            spannable.setSpan(new TypefaceSpan("sans-serif"), matcher.start(), matcher.end(), 0);
        }

        textView.setText(spannable);
    }

    public static void searchAndOpenProfile(final Context context, String userName) {
        // The name is searched with 1 as the second argument, and only the first user in the
        // response is opened; an empty list shows a not-found toast instead.
        APIService.getInstance(context).getService().searchUsers(userName, 1, new ServiceCallback<ServiceResponse<List<User>>>(context) {
            @Override
            public void success(ServiceResponse<List<User>> listServiceResponse, Response response) {
                super.success(listServiceResponse, response);
                if (listServiceResponse.data.isEmpty()) {
                    Toast.makeText(context, context.getString(R.string.error_user_not_found), Toast.LENGTH_LONG).show();
                } else {
                    User user = listServiceResponse.data.get(0);
                    ProfileActivity.start(context, user);
                }
            }
        });
    }

    public static void searchAndOpenMedia(final Context context, String mediaId) {
        APIService.getInstance(context).getService().mediaInfo(mediaId, new ServiceCallback<ServiceResponse<Media>>(context) {
            @Override
            public void success(ServiceResponse<Media> serviceResponse, Response response) {
                // The media returned by the lookup is passed straight to the detail screen.
                MediumDetailActivity.start(context, serviceResponse.data);
            }
        });
    }

    public static void searchAndOpenLocation(final Context context, String locationId) {
        APIService.getInstance(context).getService().locationInfo(locationId, new ServiceCallback<ServiceResponse<Location>>(context) {
            @Override
            public void success(ServiceResponse<Location> serviceResponse, Response response) {
                super.success(serviceResponse, response);
                // When no location comes back, nothing is opened and no message is shown.
                if (serviceResponse.data != null) {
                    PlaceDetailActivity.start(context, serviceResponse.data);
                }
            }
        });
    }
}
