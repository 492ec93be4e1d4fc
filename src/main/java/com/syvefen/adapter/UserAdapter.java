/*
 * Binds users into RecyclerView rows with an avatar, names, a distance and an optional follow
 * control; tapping a row opens the profile. With follow buttons on, each row's status comes from
 * followsAll, from the relationships cache keyed by position, or from an async lookup that fills
 * that cache. A follow change updates the buttons at once, then sends the change and reconciles
 * the row with the server's answer. Async callbacks capture a holder and a position, so they
 * redraw only if that holder still shows the same position.
 */
package com.syvefen.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.syvefen.activity.ProfileActivity;
import com.syvefen.api.ApiClient;
import com.syvefen.api.ServiceCallback;
import com.syvefen.free.R;
import com.syvefen.model.Relationship;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.User;
import com.syvefen.transform.CircleTransformation;
import com.syvefen.ui.dialog.UnfollowDialog;
import com.syvefen.ui.dialog.UnfollowListener;
import com.syvefen.util.CircleOutlineProvider;
import com.syvefen.util.DistanceFormatter;
import com.syvefen.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {

    /**
     * Row data indexed by adapter position; relationships uses the same positions as its keys.
     */
    private List<User> users = new ArrayList<User>();
    /**
     * Filled by relationship lookups and follow changes. setUsers clears it; addUsers does not.
     */
    SparseArray<Relationship> relationships = new SparseArray<Relationship>();
    protected Activity activity;
    private Transformation transformation;
    private final int placeholderResId;
    /**
     * Both flags are read only in onBindViewHolder, and their setters do not notify, so a change
     * appears only on rows bound afterwards.
     */
    private boolean showFollowButtons;
    private boolean followsAll;

    public UserAdapter(Activity activity) {
        super();

        this.activity = activity;
        transformation = new CircleTransformation(activity);
        placeholderResId = ThemeUtils.getThemeAttrResourceId(activity, R.attr.profileImagePlaceholder);
    }

    /**
     * Appends without clearing relationships; earlier positions keep the same users, so their
     * cached statuses still apply.
     */
    public void addUsers(List<User> users) {
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list itself, and null becomes an empty list. The cached relationships
     * are cleared because the same positions now hold other users.
     */
    public void setUsers(List<User> users) {
        if (users == null) {
            this.users = new ArrayList<User>();
        } else {
            this.users = users;
        }
        relationships.clear();
        notifyDataSetChanged();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.item_user, parent, false);
        return new UserViewHolder(root);
    }

    public User getUser(int position){
        return users.get(position);
    }

    @Override
    public void onBindViewHolder(final UserViewHolder holder, final int position) {
        final User user = users.get(position);

        holder.nameView.setText(user.username);
        holder.fullNameView.setText(user.full_name);
        holder.fullNameView.setVisibility(TextUtils.isEmpty(user.full_name) ? View.GONE : View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.avatarView.setOutlineProvider(new CircleOutlineProvider());
        }

        Glide.with(activity).load(user.profile_picture)
                .placeholder(placeholderResId)
                .bitmapTransform(transformation)
                .into(holder.avatarView);

        holder.clickableArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.startWithTransition(activity, user, holder.avatarView);
            }
        });

        // Hidden first so a recycled row never shows the previous user's buttons. Only
        // updateRelationshipButtons makes them visible again, so a failed lookup leaves them
        // hidden.
        holder.followButtons.setVisibility(View.GONE);

        if (showFollowButtons) {
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click reuses the position captured at bind time to pick the user in
                    // changeFollowState.
                    changeFollowState(holder, "follow", position);
                }
            });

            holder.followingButton.setOnClickListener(new View.OnClickListener() {
                // Unfollowing needs confirmation through a dialog, while the requested button
                // sends "unfollow" directly.
                @Override
                public void onClick(View v) {
                    UnfollowDialog dialog = UnfollowDialog.newInstance(user);
                    dialog.setListener(new UnfollowListener() {
                        @Override
                        public void onUnfollowConfirmed() {
                            changeFollowState(holder, "unfollow", position);
                        }
                    });
                    dialog.show(activity.getFragmentManager(), "dialog");
                }
            });

            holder.requestedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFollowState(holder, "unfollow", position);
                }
            });

            // followsAll skips both the cache and the network and shows every row as followed.
            if (followsAll) {
                updateRelationshipButtons(holder, Relationship.Status.FOLLOWS);
            } else if (relationships.get(position) != null) {
                updateRelationshipButtons(holder, relationships.get(position).getStatus());
            } else {
                ApiClient.getInstance(activity).getService().relationship(user.id, new Callback<ServiceResponse<Relationship>>() {
                    @Override
                    public void success(ServiceResponse<Relationship> relationshipServiceResponse, Response response) {
                        // The result is cached even if the holder was rebound in the meantime, but
                        // the buttons are redrawn only if the holder still shows this position. A
                        // failed lookup caches nothing, so the next bind asks again.
                        relationships.put(position, relationshipServiceResponse.data);
                        if (relationshipServiceResponse.data != null && holder.getAdapterPosition() == position) {
                            updateRelationshipButtons(holder, relationshipServiceResponse.data.getStatus());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        }

        // The distance shows only when it is positive; a distance of 0.0 hides the view.
        holder.distanceView.setVisibility(user.distance > 0.0f ? View.VISIBLE : View.GONE);
        if (user.distance > 0.0f) {
            holder.distanceView.setText(DistanceFormatter.formatDistance(user.distance));
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void setShowFollowButtons(boolean showFollowButtons) {
        this.showFollowButtons = showFollowButtons;
    }

    public void setFollowsAll(boolean followsAll) {
        this.followsAll = followsAll;
    }

    /**
     * Shows the container and exactly one button for NONE, REQUESTED or FOLLOWS. For any other
     * status, the three buttons keep their current visibility.
     */
    private void updateRelationshipButtons(final UserViewHolder holder, Relationship.Status status) {
        holder.followButtons.setVisibility(View.VISIBLE);

        switch (status) {
            case NONE:
                holder.followButton.setVisibility(View.VISIBLE);
                holder.followingButton.setVisibility(View.GONE);
                holder.requestedButton.setVisibility(View.GONE);
                break;
            case REQUESTED:
                holder.followButton.setVisibility(View.GONE);
                holder.followingButton.setVisibility(View.GONE);
                holder.requestedButton.setVisibility(View.VISIBLE);
                break;
            case FOLLOWS:
                holder.followButton.setVisibility(View.GONE);
                holder.followingButton.setVisibility(View.VISIBLE);
                holder.requestedButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The buttons switch before the request is sent: "follow" shows FOLLOWS, and any other action,
     * such as "unfollow", shows NONE.
     */
    final void changeFollowState(final UserViewHolder holder, final String action, final int position) {
        if (action.equals("follow")) {
            updateRelationshipButtons(holder, Relationship.Status.FOLLOWS);
        } else {
            updateRelationshipButtons(holder, Relationship.Status.NONE);
        }

        // The user id is read from users when the call is made, so position must still index the
        // same list.
        ApiClient.getInstance(activity).getService().changeRelationship(users.get(position).id, action, new ServiceCallback<ServiceResponse<Relationship>>(activity) {
            @Override
            public void success(ServiceResponse<Relationship> newRelationshipResponse, Response response) {
                // The server's status replaces the optimistic one in the cache and, if the holder
                // still shows this position, on screen.
                relationships.put(position, newRelationshipResponse.data);

                if (newRelationshipResponse.data != null && holder.getAdapterPosition() == position) {
                    updateRelationshipButtons(holder, newRelationshipResponse.data.getStatus());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);

                // go back to old state
                if (relationships.get(position) != null && holder.getAdapterPosition() == position) {
                    updateRelationshipButtons(holder, relationships.get(position).getStatus());
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
