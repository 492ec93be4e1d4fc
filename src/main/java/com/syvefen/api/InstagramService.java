package com.syvefen.api;

import com.syvefen.model.Comments;
import com.syvefen.model.Location;
import com.syvefen.model.Media;
import com.syvefen.model.MediaInfo;
import com.syvefen.model.Relationship;
import com.syvefen.model.ServiceResponse;
import com.syvefen.model.Tag;
import com.syvefen.model.User;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 *
 * Instagram API service.
 *
 */
public interface InstagramService {


    /**
     * get the most popular items
     */
    @GET("/v1/media/popular?count=100")
    void popular( ServiceCallback<ServiceResponse<List<Media>>> callback );

    /**
     * get the most recent media published by a user
     * @param userId id of the instagram user
     */
    @GET("/v1/users/{user-id}/media/recent")
    void mediaForUser( @Query("count") int count, @Path("user-id") String userId, @Query("max_id") String maxId, Callback<ServiceResponse<List<Media>>> callback );

    /**
     * get a list of recently tagged media.
     * @param tag name of the tag
     * @param nextMaxId pointer to the next page
     */
    @GET("/v1/tags/{tag}/media/recent?count=100")
    void tags(
            @Path("tag") String tag,
            @Query("max_tag_id") String nextMaxId,
            ServiceCallback<ServiceResponse<List<Media>>> callback
    );

    /**
     * get the current logged-in user's feed.
     * if the [next max id] is set, next page of recent media is returned.
     */
    @GET("/v1/users/self/feed")
    void feed(@Query("count") int count, Callback<ServiceResponse<List<Media>>> cb);
    /**
     * Paging overload of feed. Retrofit leaves out a query parameter whose value is null, so a
     * null maxId asks for the first page, the same as the one-argument form.
     */
    @GET("/v1/users/self/feed")
    void feed(@Query("count") int count, @Query("max_id") String maxId, Callback<ServiceResponse<List<Media>>> cb);

    /**
     * get the list of users this user follows
     */
    @GET("/v1/users/{user-id}/follows")
    void follows( @Path("user-id") String userId, @Query("cursor") String cursor, ServiceCallback<ServiceResponse<List<User>>> callback );

    /**
     * get the list of users this user is followed by
     */
    @GET("/v1/users/{user-id}/followed-by")
    void followers( @Path("user-id") String userId, @Query("cursor") String cursor, ServiceCallback<ServiceResponse<List<User>>> callback );

    /**
     * get the list of recent media liked by the authenticated user
     */
    @GET("/v1/users/self/media/liked")
    void liked( @Query("max_like_id") String maxId, ServiceCallback<ServiceResponse<List<Media>>> callback );

    /**
     * get a list of users who have liked this media
     */
    @GET("/v1/media/{media-id}/likes")
    void likes( @Path("media-id") String mediaId, @Query("cursor") String cursor, ServiceCallback<ServiceResponse<List<User>>> callback );

    /**
     * set a like on this media by the currently authenticated user
     * @param mediaId id of the media
     */
    @POST("/v1/media/{media-id}/likes")
    void postLike( @Path("media-id") String mediaId, @Body() String empty, ServiceCallback<ServiceResponse> callback );
    /**
     * remove a like on this media by the currently authenticated user
     * @param mediaId id of the media
     *
     */
    @DELETE("/v1/media/{media-id}/likes")
    void deleteLike( @Path("media-id") String mediaId, ServiceCallback<ServiceResponse> callback );

    //Search

    /**
     * search for a user by name
     */
    @GET("/v1/users/search")
    void searchUsers( @Query("q") String name, ServiceCallback<ServiceResponse<List<User>>> callback );

    /**
     * Blocking form of searchUsers. It returns the parsed response on the calling thread and
     * throws RetrofitError on failure instead of calling a callback. It must not run on the
     * Android main thread.
     */
    @GET("/v1/users/search")
    ServiceResponse<List<User>> searchUsersSync( @Query("q") String name );

    /**
     * Same endpoint as the searchUsers above, with a count limit added. The two overloads differ
     * only by the int parameter.
     */
    @GET("/v1/users/search")
    void searchUsers( @Query("q") String name, @Query("count") int count, ServiceCallback<ServiceResponse<List<User>>> callback );

    /**
     * Fetches a single user by id through the {user-id} path and returns one User, not a list.
     */
    @GET("/v1/users/{user-id}")
    void userInfo( @Path("user-id") String userId, ServiceCallback<ServiceResponse<User>> callback );

    /**
     * search for media in a given area
     * @param latitude latitude of the center search coordinate.
     * @param longitude longitude of the center search coordinate.
     * @param distance distance in meters
     *
     */
    @GET("/v1/media/search?count=100")
    void nearby(@Query("lat") double latitude, @Query("lng") double longitude, @Query("distance") int distance, ServiceCallback<ServiceResponse<List<Media>>> callback);

    /**
     * search for a tag by name
     * @param q search query
     */
    @GET("/v1/tags/search")
    void searchTags( @Query("q") String q, ServiceCallback<ServiceResponse<List<Tag>>> callback );
    /**
     * Blocking form of searchTags. It has the same threading and error rules as searchUsersSync.
     */
    @GET("/v1/tags/search")
    ServiceResponse<List<Tag>> searchTagsSync( @Query("q") String q );

    /**
     * Search places close to a given coordinates.
     * @param latitude latitude of the center search coordinate.
     * @param longitude longitude of the center search coordinate.
     * @param distance distance in meters
     *
     */
    @GET("/v1/locations/search")
    void nearbyPlaces( @Query("lat") double latitude, @Query("lng") double longitude, @Query("distance") int distance, ServiceCallback<ServiceResponse<List<Location>>> callback );

    /**
     * Fetches one location, with the id placed as given in the {id} path segment.
     */
    @GET("/v1/locations/{id}")
    void locationInfo( @Path("id") String id, ServiceCallback<ServiceResponse<Location>> callback);

    /**
     * Recent media at a location, paged by max_id. Unlike most list calls here it sends no count.
     * A null maxId leaves the parameter off.
     */
    @GET("/v1/locations/{id}/media/recent")
    void mediaLocation(@Path("id") String locationId, @Query("max_id") String maxId, ServiceCallback<ServiceResponse<List<Media>>> callback);

    //Misc

    /**
     * get details of the currently authenticated user
     */
    @GET("/v1/users/self")
    void self( Callback<ServiceResponse<User>> cb );

    /**
     * get the relationship between the user and the currently authenticated user.
     * @param userId id of the instagram user
     *
     */
    @GET("/v1/users/{user-id}/relationship")
    void relationship( @Path("user-id") String userId, Callback<ServiceResponse<Relationship>> cb );

    /**
     * modify the relationship between the user and the currently authenticated user.
     * @param userId id of the instagram user
     * @param action relationship action to perform
     *
     */
    @FormUrlEncoded
    @POST("/v1/users/{user-id}/relationship")
    void changeRelationship( @Path("user-id") String userId, @Field("action") String action, Callback<ServiceResponse<Relationship>> cb );

    /**
     * get information about a media object by its url.
     */
    @GET("/oembed")
    void info(@Query("url") String url, Callback<MediaInfo> cb);

    /**
     * get media by id
     */
    @GET("/v1/media/{media-id}")
    void mediaInfo( @Path("media-id") String mediaId, ServiceCallback<ServiceResponse<Media>> callback );

    /**
     * get a list of recent comments on a media object
     */
    @GET("/v1/media/{media-id}/comments")
    void comments( @Path("media-id") String mediaId, @Query("count") int count, Callback<Comments> cb );

    /**
     * create a comment on a media object.
     * text: The text to post as a comment on the media as specified in media-id.
     *
     */
    @FormUrlEncoded
    @POST("/v1/media/{media-id}/comments")
    void comment(@Path("media-id") String mediaId, @Field("text") String comment, ServiceCallback<ServiceResponse> cb);

}
