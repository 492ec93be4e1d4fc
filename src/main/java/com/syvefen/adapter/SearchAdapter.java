/*
 * Supplies autocomplete suggestions for a search field. A query starting with "@" fetches matching
 * users, and one starting with "#" fetches matching tags, through blocking API calls made inside
 * the filter. The filter fills the shared items list, which the adapter methods then read to pick
 * one of two row layouts per item and to bind it. When a suggestion is chosen, the filter turns it
 * back into query text with its prefix restored. Rows are recycled through view holders kept as
 * each row view's tag.
 */
package com.syvefen.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.syvefen.api.ApiClient;
import com.syvefen.free.R;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.Tag;
import com.syvefen.model.User;
import com.syvefen.transform.CircleTransformation;
import com.syvefen.util.CircleOutlineProvider;
import com.syvefen.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchAdapter extends BaseAdapter implements Filterable {

    protected Activity activity;
    /**
     * Holds User and Tag objects mixed together and is replaced only in publishResults, so
     * getCount, getItem and getView all read the latest filter result.
     */
    List<Object> items = new ArrayList<Object>();
    /**
     * One circle transformation, built once and reused for every avatar load.
     */
    private Transformation transformation;
    /**
     * Resolved once from the theme's profileImagePlaceholder attribute, so each avatar load reuses
     * the same drawable id.
     */
    private final int placeholderResId;

    public SearchAdapter(Activity activity) {
        super();

        this.activity = activity;
        transformation = new CircleTransformation(activity);
        placeholderResId = ThemeUtils.getThemeAttrResourceId(activity, R.attr.profileImagePlaceholder);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Maps a picked suggestion back to query text: a User with username "ann" becomes
            // "@ann", a Tag named "sunset" becomes "#sunset", and any other object yields null.
            if (resultValue instanceof User) {
                return "@" + ((User) resultValue).username;
            } else if (resultValue instanceof Tag) {
                return "#" + ((Tag) resultValue).name;
            } else {
                return null;
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null constraint leaves values null and count 0, so publishResults just empties the
            // list.
            if (constraint != null) {
                List<Object> suggestions = new ArrayList<Object>();
                // The whole lowercased constraint, prefix included, is the search term, so "@Ann"
                // is sent as "@ann". Text with neither prefix gives an empty list with count 0.
                if (constraint.toString().startsWith("@")) {
                    ServiceResponse<List<User>> response = ApiClient.getInstance(activity).getService().searchUsersSync(constraint.toString().toLowerCase());

                    for (User user : response.data) {
                        suggestions.add(user);
                    }
                } else if (constraint.toString().startsWith("#")) {
                    ServiceResponse<List<Tag>> response = ApiClient.getInstance(activity).getService().searchTagsSync(constraint.toString().toLowerCase());

                    for (Tag tag : response.data) {
                        suggestions.add(tag);
                    }
                }
                // Assign the data to the FilterResults
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // Runs on the UI thread. Clearing first means an empty or null result shows no rows
            // instead of stale ones.
            items.clear();
            if (results != null && results.count > 0) {
                items.addAll((Collection<Object>) results.values);
            }
            notifyDataSetChanged();
        }
    };

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1, so the list recycles user
        // rows only as user rows and tag rows only as tag rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        // Any item that is not a User is treated as a tag row, not only a Tag.
        if (item instanceof User) {
            // user row
            return 0;
        } else {
            // tag row
            return 1;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0:
                UserSimpleViewHolder userHolder;
                // A null convertView means no recycled row of this type exists, so the layout is
                // inflated and its views are looked up once. A reused row gets them back from its
                // tag.
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_user_simple, parent, false);

                    userHolder = new UserSimpleViewHolder();
                    userHolder.nameView = (TextView) convertView.findViewById(R.id.user_item_name);
                    userHolder.fullNameView = (TextView) convertView.findViewById(R.id.user_item_full_name);
                    userHolder.avatarView = (ImageView) convertView.findViewById(R.id.user_item_profile_image);
                    convertView.setTag(userHolder);
                } else {
                    userHolder = (UserSimpleViewHolder) convertView.getTag();
                }

                User user = (User) items.get(position);

                if (user != null) {
                    userHolder.nameView.setText(user.username);
                    userHolder.fullNameView.setText(user.full_name);
                    userHolder.fullNameView.setVisibility(TextUtils.isEmpty(user.full_name) ? View.GONE : View.VISIBLE);
                    // setOutlineProvider exists only from API 21, so older devices skip the
                    // circular outline.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        userHolder.avatarView.setOutlineProvider(new CircleOutlineProvider());
                    }

                    // Glide shows the theme placeholder while loading and crops the picture with
                    // the shared circle transformation.
                    Glide.with(activity).load(user.profile_picture)
                            .placeholder(placeholderResId)
                            .bitmapTransform(transformation)
                            .into(userHolder.avatarView);
                }
                break;
            case 1:
                TagSimpleViewHolder tagHolder;

                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_tag_simple, parent, false);

                    tagHolder = new TagSimpleViewHolder();
                    tagHolder.nameView = (TextView) convertView.findViewById(R.id.tag_name);
                    tagHolder.mediaCountView = (TextView) convertView.findViewById(R.id.tag_media_count);
                    convertView.setTag(tagHolder);
                } else {
                    tagHolder = (TagSimpleViewHolder) convertView.getTag();
                }

                Tag tag = (Tag) items.get(position);

                if (tag != null) {
                    tagHolder.nameView.setText("#" + tag.name);
                    tagHolder.mediaCountView.setText(String.valueOf(tag.media_count));

                    // A count of 12 shows "12 " followed by the posts string. A count of 0 or less
                    // hides the count view.
                    if (tag.media_count > 0) {
                        tagHolder.mediaCountView.setText(tag.media_count + " " + activity.getString(R.string.posts));
                        tagHolder.mediaCountView.setVisibility(View.VISIBLE);
                    } else {
                        tagHolder.mediaCountView.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                // getItemViewType returns only 0 or 1, so this branch is not reached; any other
                // type would return null.
                convertView = null;
                break;
        }
        return convertView;
    }

}
