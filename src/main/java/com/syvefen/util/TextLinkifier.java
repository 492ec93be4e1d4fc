/*
 * Turns hashtags, mentions, web links and email addresses in a TextView into clickable spans and
 * opens the matching screen when one is tapped. Each linkify method copies the current text into a
 * new SpannableString, which carries over spans already set, adds its own spans and puts the
 * result back. That is how linkifyAll layers hashtag, mention and URL spans on the same text.
 * Hashtag taps start TagActivity with the tag as JSON. Mention taps and the openMedia and
 * openLocation helpers look the item up through ApiClient and open its detail screen from the
 * callback.
 */
package com.syvefen.util;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvefen.activity.MediumDetailActivity;
import com.syvefen.activity.PlaceDetailActivity;
import com.syvefen.activity.ProfileActivity;
import com.syvefen.activity.TagActivity;
import com.syvefen.api.ApiClient;
import com.syvefen.api.ServiceCallback;
import com.syvefen.free.R;
import com.syvefen.model.Location;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.Tag;
import com.syvefen.model.User;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.client.Response;

public class TextLinkifier {

	/**
	 * One or more '#' followed by word characters; "##tag" is a single match.
	 */
	private static final Pattern HASHTAG_PATTERN = Pattern.compile("[#]+\\w+\\b");
	private static final Pattern MENTION_PATTERN = Pattern.compile("[@]+[a-zA-Z0-9_.]+\\b");

	public static void linkifyAll(TextView textView) {
		linkifyHashtags(textView);
		linkifyMentions(textView);
		linkifyUrls(textView);
	}

	public static void linkifyUrls(TextView textView) {
		// Linkify first attaches plain URLSpans for web and email addresses; the loop below reuses
		// their ranges and targets.
		Linkify.addLinks(textView, Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);

		// Swap the plain URL spans for our own clickable ones
		Spannable spans = new SpannableString(textView.getText());
		// getSpans returns only URLSpan instances, so the hashtag and mention spans set earlier
		// stay untouched.
		URLSpan[] spanElements = spans.getSpans(0, spans.length(), URLSpan.class);
		for (URLSpan span : spanElements) {
			int start = spans.getSpanStart(span);
			int end = spans.getSpanEnd(span);
			spans.removeSpan(span);
			spans.setSpan(new ClickableUrlSpan(span.getURL()), start, end, 0);
			spans.setSpan(new TypefaceSpan("sans-serif"), start, end, 0);
		}
		textView.setText(spans);
	}

	public static void linkifyHashtags(final TextView textView) {
		final Spannable spanRange = new SpannableString(textView.getText());
		Matcher matcher = HASHTAG_PATTERN.matcher(spanRange);

		while (matcher.find()) {
			ClickableSpan clickableSpan;
			clickableSpan = new NoUnderlineClickableSpan() {
				@Override
				public void onClick(View widget) {
					// The tag is read back from this span's own bounds in the widget's current
					// text at click time, so the span needs no stored copy of its text.
					Spanned spanned = (Spanned) ((TextView) widget).getText();
					Intent intent = new Intent(textView.getContext(), TagActivity.class);
					CharSequence tagWithHash = spanned.subSequence(spanned.getSpanStart(this),
							spanned.getSpanEnd(this));
					// Every '#' is removed, so tapping "##tag" opens the tag "tag".
					Tag tag = new Tag(tagWithHash.toString().replace("#", ""));
					intent.putExtra("TAG", new Gson().toJson(tag));
					textView.getContext().startActivity(intent);
				}
			};
			spanRange.setSpan(clickableSpan, matcher.start(), matcher.end(), 0);
			spanRange.setSpan(new TypefaceSpan("sans-serif"), matcher.start(), matcher.end(), 0);
		}

		textView.setText(spanRange);
	}

	public static void linkifyMentions(final TextView textView) {
		final Context context = textView.getContext();
		final Spannable spanRange = new SpannableString(textView.getText());
		Matcher matcher = MENTION_PATTERN.matcher(spanRange);

		while (matcher.find()) {
			ClickableSpan clickableSpan;
			clickableSpan = new NoUnderlineClickableSpan() {
				@Override
				public void onClick(View widget) {
					Spanned spanned = (Spanned) ((TextView) widget).getText();
					CharSequence userWithAt = spanned.subSequence(spanned.getSpanStart(this),
							spanned.getSpanEnd(this));
					// Every '@' is removed before the name is used, so "@@bob" looks up "bob".
					String userName = userWithAt.toString().replace("@", "");
					openUserProfile(context, userName);
				}
			};
			spanRange.setSpan(clickableSpan, matcher.start(), matcher.end(), 0);
			spanRange.setSpan(new TypefaceSpan("sans-serif"), matcher.start(), matcher.end(), 0);
		}
		textView.setText(spanRange);
	}

	public static void openUserProfile(final Context context, String userName) {
		// The mention's name is sent as a user search, so a tap waits on a network round trip
		// before any profile opens.
		ApiClient.getInstance(context).getService().searchUsers(userName, 1, new ServiceCallback<ServiceResponse<List<User>>>(context) {
			@Override
			public void success(ServiceResponse<List<User>> userListServiceResponse, Response response) {
				super.success(userListServiceResponse, response);
				// An empty result shows a not-found toast; otherwise the first user the search
				// returns is opened, whatever its exact name.
				if (userListServiceResponse.data.isEmpty()) {
					Toast.makeText(context, context.getString(R.string.error_user_not_found), Toast.LENGTH_LONG)
							.show();
				} else {
					User user = userListServiceResponse.data.get(0);
					ProfileActivity.start(context, user);
				}
			}
		});
	}

	public static void openMedia(final Context context, String id) {
		ApiClient.getInstance(context).getService().mediaInfo(id, new ServiceCallback<ServiceResponse<Media>>(context) {
			@Override
			public void success(ServiceResponse<Media> mediaServiceResponse, Response response) {
				MediumDetailActivity.launch(context, mediaServiceResponse.data);
			}
		});
	}

	public static void openLocation(final Context context, String id) {
		ApiClient.getInstance(context).getService().locationInfo(id, new ServiceCallback<ServiceResponse<Location>>(context) {
			@Override
			public void success(ServiceResponse<Location> locationServiceResponse, Response response) {
				super.success(locationServiceResponse, response);
				// A null location opens nothing and shows no message.
				if (locationServiceResponse.data != null) {
					PlaceDetailActivity.launch(context, locationServiceResponse.data);
				}
			}
		});
	}
}
