/*
 * Supplies user and hashtag suggestions to a filterable list such as an auto-complete field. Its
 * Filter reads the typed text: a leading "@" runs a synchronous user search and a leading "#" runs
 * a tag search through APIService, and the results then replace mItems. The User and Tag objects
 * share one mItems list, and getItemViewType sorts them by runtime class so getView inflates and
 * binds the matching row layout and holder. When a suggestion is picked, it is turned back into
 * "@username" or "#name" text.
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

import com.syvefen.R;
import com.syvefen.api.APIService;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.Tag;
import com.syvefen.model.User;
import com.syvefen.transformation.RoundTransformation;
import com.syvefen.util.RoundOutlineProvider;
import com.syvefen.util.ThemeUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a mixed list of User and Tag objects; any item that is not a User is rendered and cast as
 * a Tag.
 */
public class TaggableAutoCompleteAdapter extends BaseAdapter implements Filterable{

	private static final int VIEW_TYPE_USER = 0;
	private static final int VIEW_TYPE_TAG = 1;
	
	protected Activity mActivity;
	private List<Object> mItems = new ArrayList<Object>();
	private Transformation mTransformation;
	/**
	 * Resolved once from the activity theme so each user row reuses the same placeholder drawable
	 * while its image loads.
	 */
	private final int mProfileImagePlaceholderResource;
	
	public TaggableAutoCompleteAdapter(Activity activity){
		mActivity = activity;
		mTransformation = new RoundTransformation(activity);
		mProfileImagePlaceholderResource = ThemeUtils.getThemeResource(activity, R.attr.profileImagePlaceholder);
	}
	
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	@Override
	public int getItemViewType(int position){
		Object item = mItems.get(position);
		return item instanceof User ? VIEW_TYPE_USER : VIEW_TYPE_TAG;
	}
	
	@Override
	public int getViewTypeCount(){
		// Must equal the number of VIEW_TYPE constants, so the list only recycles a row into a
		// position of the same type and the holder casts in getView hold.
		return 2;
	}

	public void addItems(List<Object> items){
		mItems.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * The given list is kept as is, not copied, so a later filter result clears and refills that
	 * same list; null becomes a fresh empty list.
	 */
	public void setItems(List<Object> items){
		if (items == null){
			mItems = new ArrayList<Object>();
		}else{
			mItems = items;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int viewType = getItemViewType(position);
		
		View view = null;
		
		switch (viewType){
			
			case VIEW_TYPE_USER:
				
				UserViewHolder userVh;
				
				if (convertView == null){
					convertView = mActivity.getLayoutInflater().inflate(R.layout.item_user_simple, parent, false);
					userVh = new UserViewHolder();
					userVh.username = (TextView) convertView.findViewById(R.id.user_item_name);
					userVh.fullname = (TextView) convertView.findViewById(R.id.user_item_full_name);
					userVh.profileImage = (ImageView) convertView.findViewById(R.id.user_item_profile_image);
					convertView.setTag(userVh);
				}else{
					userVh = (UserViewHolder) convertView.getTag();
				}
				
				User user = (User)mItems.get(position);
				
				if (user != null){
					userVh.username.setText(user.username);
					userVh.fullname.setText(user.full_name);
					// The full-name line collapses when empty, so a row with only a username takes
					// less height.
					userVh.fullname.setVisibility(TextUtils.isEmpty(user.full_name) ? View.GONE : View.VISIBLE );
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						userVh.profileImage.setOutlineProvider(new RoundOutlineProvider());
					}
					
					// fit() scales the image to the view's measured size, and the round
					// transformation crops it to match the round outline.
					Picasso.with(mActivity).load(user.profile_picture).fit()
											.placeholder(mProfileImagePlaceholderResource).transform(mTransformation)
											.into(userVh.profileImage);
				}
				
				
				view = convertView;
				break;
				
			case VIEW_TYPE_TAG:
				
				TagViewHolder tagVh;
				
				if (convertView == null){
					convertView = mActivity.getLayoutInflater().inflate(R.layout.item_tag_simple, parent, false);
					tagVh = new TagViewHolder();
					tagVh.name = (TextView) convertView.findViewById(R.id.tag_name);
					tagVh.mediaCount = (TextView) convertView.findViewById(R.id.tag_media_count);
					convertView.setTag(tagVh);
					
				}else{
					tagVh = (TagViewHolder) convertView.getTag();
				}
				
				Tag tag = (Tag)mItems.get(position);
				
				if (tag != null){
					tagVh.name.setText("#" + tag.name);
					tagVh.mediaCount.setText(String.valueOf(tag.media_count));
					// For example, media_count 12 shows "12" followed by the posts string, while 0
					// hides the count line.
					if (tag.media_count > 0){
						tagVh.mediaCount.setText(tag.media_count + " " + mActivity.getString(R.string.posts));
						tagVh.mediaCount.setVisibility(View.VISIBLE);
					}else{
						tagVh.mediaCount.setVisibility(View.GONE);
					}
				}
				
				view = convertView;
				break;
		}
		
		return view;
	}
	
	static class UserViewHolder{
		TextView username;
		TextView fullname;
		ImageView profileImage;
	}
	
	static class TagViewHolder{
		TextView name;
		TextView mediaCount;
	}

	private Filter mFilter = new Filter() {
		
		@Override
		public CharSequence convertResultToString(Object resultValue) {
			
			if (resultValue instanceof User){
				return "@"+ ((User)resultValue).username;
			}else if (resultValue instanceof Tag){
				return "#"+ ((Tag)resultValue).name;
			}
			
			return null;
		}
		
		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {
			
			Filter.FilterResults results = new Filter.FilterResults();
			
			if(constraint != null) {

				ArrayList<Object> suggestions = new ArrayList<Object>();
				
				APIService apiService;
				
				if (constraint.toString().startsWith("@")){
					apiService = APIService.getInstance(mActivity);
					// The whole constraint, prefix included, is lowercased and sent, so "@An" is
					// searched as "@an".
					ServiceResponse<List<User>> serviceResponse = apiService.getService().searchUsersSync(constraint.toString().toLowerCase());
					
					for (User user : serviceResponse.data){
						suggestions.add(user);
					}

				}else if (constraint.toString().startsWith("#")){
					apiService = APIService.getInstance(mActivity);
					ServiceResponse<List<Tag>> serviceResponse = apiService.getService().searchTagsSync(constraint.toString().toLowerCase());
					
					for (Tag tag : serviceResponse.data){
						suggestions.add(tag);
					}
				}
				
				results.values = suggestions;
				results.count = suggestions.size();
				
			}
			
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
			mItems.clear();
			if(results != null && results.count > 0) {
				mItems.addAll((ArrayList<Object>)results.values);
			}
			notifyDataSetChanged();
		}
	};
}
