/*
 * Shows one media item's caption, author and comments, and lets the user load more comments, post
 * a new one or open a commenter's details. The media reaches the fragment as a JSON string in its
 * arguments and is parsed back in onCreateView, which then sets up views, fills them from the
 * media and attaches listeners, in that order. Loading and posting go through the shared API
 * service, with callbacks that update the list, progress bar and send button when the request
 * finishes.
 */
package com.syvefen.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvefen.MainActivity;
import com.syvefen.R;
import com.syvefen.adapter.CommentAdapter;
import com.syvefen.api.APIService;
import com.syvefen.api.ServiceCallback;
import com.syvefen.model.Comments;
import com.syvefen.model.Media;
import com.syvefen.model.ServiceResponse;
import com.syvefen.util.BusProvider;
import com.syvefen.util.CropCircleTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommentsFragment extends BaseFragment {
    private static final String MEDIA = "media";
    private static final String TAG = Comments.class.getSimpleName();
    private Transformation mCropCircleTransformation;
    private ProgressBar mProgressBar;
    private ListView commentsList;
    private CommentAdapter mAdapter;
    private Media mMedia;
    private TextView mMoreComments;
    private ImageView mUserThumb;
    private TextView mUserName;
    private Handler mHandler;
    private TextView mCaption;
    private Button mSubmit;
    private EditText mNewComment;

    /**
     * The media is stored as Gson JSON because a Bundle holds strings; initData parses it back
     * with the same library.
     */
    public static CommentsFragment newInstance(Media media) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();

        args.putString(MEDIA, new Gson().toJson(media));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);

        // Order matters: initData writes into the views and adapter that initViews creates, and
        // the listeners read the mMedia that initData sets.
        initViews(view);
        initData();
        initListener();

        return view;
    }


    private void initViews(View view) {
        // Created on the thread running onCreateView, so the delayed label reset in submitComment
        // runs on that same thread.
        mHandler = new Handler();
        commentsList = (ListView) view.findViewById(R.id.fragment_comments_list);
        mMoreComments = (TextView) view.findViewById(R.id.fragments_comments_more);
        mUserThumb = (ImageView) view.findViewById(R.id.fragment_comments_user_thumb);
        mUserName = (TextView) view.findViewById(R.id.fragments_comments_user_name);
        mCaption = (TextView) view.findViewById(R.id.fragments_comments_caption);
        mSubmit = (Button) view.findViewById(R.id.fragments_comments_submit);
        mNewComment = (EditText) view.findViewById(R.id.fragments_comments_new_comment);
        mCropCircleTransformation = new CropCircleTransformation(getActivity());
        mProgressBar = (ProgressBar) view.findViewById(R.id.fragment_comments_progress_bar);
        mAdapter = new CommentAdapter(getActivity());
        commentsList.setAdapter(mAdapter);
    }


    private void initData() {
        String mediaJson = getArguments().getString(MEDIA);
        mMedia = new Gson().fromJson(mediaJson, Media.class);

        mUserName.setText(mMedia.user.username);

        // A media item without a caption hides the caption view instead of showing empty text.
        if (!(mMedia.caption == null)) {
            mCaption.setText(mMedia.caption.text);
        } else {
            mCaption.setVisibility(View.GONE);
        }

        Picasso.with(getActivity())
                .load(mMedia.user.profile_picture)
                .fit()
                .transform(mCropCircleTransformation)
                .into(mUserThumb);

        mAdapter.addItems(mMedia.comments.data);

        // The media carries only some comments plus a total count, and the difference is shown as
        // a link. For example, a count of 25 with 4 items in the adapter gives 21. When nothing is
        // missing, the view keeps its layout text.
        if (mMedia.comments.count > mAdapter.getCount()) {
            int diff = mMedia.comments.count - mAdapter.getCount();
            mMoreComments.setText(String.format(getString(R.string.x_more_comments), diff));
        }
    }


    private void initListener() {
        mMoreComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadComments();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment(mNewComment.getText().toString());
            }
        });

        commentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a comment posts an event carrying that comment's from value, for a
                // subscriber on the bus to show user details.
                BusProvider.getInstance().post(new MainActivity.ShowUserDetailEvent(mAdapter.getItem(position).from));
            }
        });
    }

    private void submitComment(String comment) {
        // The new comment is not added to the list or cleared from the input; success only swaps
        // the button label.
        APIService.getInstance(getActivity()).getService().comment(mMedia.id, comment, new ServiceCallback<ServiceResponse>(getActivity()) {
            @Override
            public void success(ServiceResponse serviceResponse, Response response) {
                super.success(serviceResponse, response);
                mSubmit.setText(Html.fromHtml("<b>&#x2713</b>"));

                // Shows a check mark on the button for 1000 ms, then restores the send label.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSubmit.setText(R.string.send);
                    }
                }, 1000);

                Log.d(TAG, "success: " + serviceResponse.toString());
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
                Log.d(TAG, "error: " + error.toString());
            }
        });
    }

    private void loadComments() {
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.VISIBLE);

        // Requests 20 comments for this media. On success the list is replaced rather than
        // appended, and the parent of the more link is hidden so it cannot be tapped again.
        APIService.getInstance(getActivity()).getService().comments(mMedia.id, 20, new ServiceCallback<Comments>(getActivity()) {
            @Override
            public void success(Comments comments, Response response) {
                Log.d("comments", "Kommentare geladen: " + comments.data.size());
                mProgressBar.setVisibility(View.GONE);
                ((View) mMoreComments.getParent()).setVisibility(View.GONE);
                mAdapter.setItems(comments.data);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only the spinner is hidden, so the more link stays available to try
                // again.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }
}
