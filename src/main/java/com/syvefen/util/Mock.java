/*
 * Builds fixed sample data for a feed, a profile and a profile grid without any network access.
 * Each public method assembles fresh Media objects through createEmptyMedium, which pre-allocates
 * every nested object so fields can be assigned directly. The methods then fill in captions,
 * users, likes, comment lists and timestamps in seconds relative to the current clock. Users are
 * shared static objects set up once at class load. Feed entries and self() hand out those same
 * instances, and profile() writes extra fields onto one of them, so its changes show up wherever
 * that user is referenced.
 */
package com.syvefen.util;

import com.syvefen.model.Caption;
import com.syvefen.model.Comment;
import com.syvefen.model.Comments;
import com.syvefen.model.Counts;
import com.syvefen.model.Image;
import com.syvefen.model.Images;
import com.syvefen.model.Likes;
import com.syvefen.model.Location;
import com.syvefen.model.Media;
import com.syvefen.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Show only fake data
 */

public class Mock {

    /**
     * Created at its declaration, before the static block runs, because static initializers
     * execute in textual order; the block below only fills in its fields. The other four users are
     * null until the block assigns them.
     */
    private static User himynameisjake = new User();
    private static User meganxo;
    private static User theend;
    private static User stacymiller;
    private static User tomjefferson;

    static {
        himynameisjake.username = "himynameisjake";
        himynameisjake.profile_picture = fromDrive("boy.png");
        himynameisjake.full_name = "Jake Russell";

        meganxo = new User();
        meganxo.username = "meganxo";
        meganxo.profile_picture = fromDrive("girl-flowers.png");

        theend = new User();
        theend.username = "theend";
        theend.profile_picture = "http://41.media.tumblr.com/7d6eb16cf9f79fcab17f7e0e3a5ccc74/tumblr_n04rgv6dxV1slhhf0o1_1280.jpg";
        theend.full_name = "The End";

        stacymiller = new User();
        stacymiller.username = "stacymiller";
        stacymiller.profile_picture = fromDrive("young-girl-smiling.png");

        tomjefferson = new User();
        tomjefferson.username = "tomjefferson";
        tomjefferson.profile_picture = "http://40.media.tumblr.com/fc1741124dd4b620ddc5dda012dd3561/tumblr_mzx9p7S9ka1slhhf0o1_1280.jpg";
    }

    /**
     * Returns a new list of eight entries on each call; the media and comments are new objects,
     * but several authors are the shared static users. created_time values are Unix seconds:
     * currentTimeMillis divided by 1000 minus an offset, e.g. 2 * 24 * 60 * 60 = 172800 seconds
     * for two days ago.
     */
    public static List<Media> feed() {

        List<Media> media = new ArrayList<>();
        Media medium;

        medium = createEmptyMedium();
        medium.images.standard_resolution.url = fromDrive("sun-girl.jpg");
        medium.caption.text = "Towards the sun #followus";
        // Each medium from createEmptyMedium has its own User, so setting fields here affects only
        // this entry, unlike assigning one of the static users as later entries do.
        medium.user.username = "imagineapps";
        medium.user.profile_picture = fromDrive("profile_image_2.png");
        medium.created_time = System.currentTimeMillis() / 1000 - (5 * 60); // 5m ago
        // The displayed count is set by hand and is independent of the comment list, which here
        // receives exactly two entries.
        medium.comments.count = 2;
        // 7 * 60 = 420 seconds before now, older than the next comment at 300 seconds, so the list
        // stays in chronological order.
        addCommentToMedium(medium, tomjefferson, "Wow, nice shot!", System.currentTimeMillis() / 1000 - (7 * 60)); //7m ago
        addCommentToMedium(medium, tomjefferson, "Love the premium version", System.currentTimeMillis() / 1000 - (5 * 60)); //5m ago
        medium.likes.count = 1091;
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.standard_resolution.url = fromDrive("concert.jpg");
        medium.caption.text = "Such a great night #latergram #best #band #likeforlike";
        // Assigns the shared static user, so any later change to that object also changes this
        // entry's author.
        medium.user = stacymiller;
        medium.created_time = System.currentTimeMillis() / 1000 - (2 * 24 * 60 * 60); // 2d ago
        // Shows 13 while only one comment is added to data; the count is a display figure, not the
        // list size.
        medium.comments.count = 13;
        // Built inline rather than through addCommentToMedium, so no created_time is set on it.
        Comment comment = new Comment();
        User commenter = new User();
        commenter.username = "matteo";
        commenter.profile_picture = fromDrive("matteo.png");
        comment.from = commenter;
        comment.text = "Awesome show";
        medium.comments.data.add(comment);
        medium.likes.count = 85;
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.standard_resolution.url = fromDrive("beach-house.jpg");
        medium.caption.text = "This is where I'm staying";
        medium.user = meganxo;
        medium.created_time = System.currentTimeMillis() / 1000 - (5 * 60 * 60); // 5h ago
        medium.location.name = "California";
        addCommentToMedium(medium, himynameisjake, "Nice and chilly", System.currentTimeMillis() / 1000 - (11 * 60)); //11m ago
        addCommentToMedium(medium, theend, "Wow", System.currentTimeMillis() / 1000 - (10 * 60)); //10m ago
        addCommentToMedium(medium, stacymiller, "What a nice photo megan! <3", System.currentTimeMillis() / 1000 - (6 * 60)); //6m ago
        addCommentToMedium(medium, himynameisjake, "You should check out this \n" +
                "new Instagram client that I found. \n" +
                "It's called Imagine.", System.currentTimeMillis() / 1000 - (5 * 60)); //5m ago
        medium.likes.count = 24;
        // Derived from the list after the four addCommentToMedium calls above, giving 4; it has to
        // stay after them to include every comment.
        medium.comments.count = medium.comments.data.size();
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.standard_resolution.url = "http://41.media.tumblr.com/7d6eb16cf9f79fcab17f7e0e3a5ccc74/tumblr_n04rgv6dxV1slhhf0o1_1280.jpg";
        medium.caption.text = "New profile pic";
        medium.user = theend;
        medium.created_time = System.currentTimeMillis() / 1000 - (60 * 60); // 1h ago
        medium.comments.count = 0;
        medium.likes.count = 15;
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.standard_resolution.url = "http://41.media.tumblr.com/4aaa650a6240a3e7dff73b6d4aad9ac3/tumblr_n0d3mz7MB21slhhf0o1_1280.jpg";
        medium.caption.text = "So cool #london #barclays";
        medium.user.username = "jennyh";
        medium.user.profile_picture = "http://www.public-domain-photos.com/free-stock-photos-1-big/people/sitting-girl.jpg";
        medium.created_time = System.currentTimeMillis() / 1000 - (5 * 60 * 60); // 5h ago
        medium.comments.count = 5;
        medium.location.name = "London";
        Comment comment1 = new Comment();
        User commenter1 = new User();
        commenter1.username = "andrew";
        commenter1.profile_picture = "https://lh4.googleusercontent.com/-Si7yJ2mp2Fk/TiFuEiW90CI/AAAAAAAAAEU/VxSQ7kegfUA/w462-h461-no/051.JPG";
        comment1.from = commenter1;
        comment1.text = "How cool is that";
        medium.comments.data.add(comment1);
        medium.likes.count = 17;
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.standard_resolution.url = "http://41.media.tumblr.com/9fe6f494339cd3e261c75d3a997ca0e0/tumblr_ne3o943yU11slhhf0o1_1280.jpg";
        medium.caption.text = "Best #coffee";
        medium.user.username = "davidchino";
        medium.user.profile_picture = fromDrive("man.png");
        // The only feed entry marked as already liked by the viewer; the others leave
        // user_has_liked at its default.
        medium.user_has_liked = true;
        medium.created_time = System.currentTimeMillis() / 1000 - (24 * 60 * 60); // 1d ago
        medium.comments.count = 5;
        Comment comment2 = new Comment();
        User commenter2 = new User();
        commenter2.username = "hannahfun";
        commenter2.profile_picture = fromDrive("young-woman-on-beach.png");
        comment2.from = commenter2;
        comment2.text = "OMG I think so too, it's so delicous";
        // Unlike the other inline comments in this method, this one gets a timestamp: 5 * 60 = 300
        // seconds before now.
        comment2.created_time = System.currentTimeMillis() / 1000 - (5 * 60); // 5m ago
        medium.comments.data.add(comment2);
        medium.likes.count = 2;
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.standard_resolution.url = fromDrive("beach.jpg");
        medium.caption.text = "Wanna go back right now!";
        medium.user = theend;
        medium.created_time = System.currentTimeMillis() / 1000 - (2 * 24 * 60 * 60); // 2d ago
        medium.comments.count = 1;
        Comment comment3 = new Comment();
        User commenter3 = new User();
        commenter3.username = "hannahfun";
        commenter3.profile_picture = fromDrive("young-woman-on-beach.png");
        comment3.from = commenter3;
        comment3.text = "Where is that?";
        medium.comments.data.add(comment3);
        medium.likes.count = 3;
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.standard_resolution.url = "http://41.media.tumblr.com/597b5a93672be86a089fe6fea80e9e3a/tumblr_na5ittefxm1slhhf0o1_1280.jpg";
        medium.caption.text = "Classic #blackandwhite";
        medium.user = theend;
        medium.created_time = System.currentTimeMillis() / 1000 - (7 * 24 * 60 * 60); // 1w ago
        medium.comments.count = 0;
        medium.likes.count = 15;
        media.add(medium);

        return media;
    }

    /**
     * Returns the shared meganxo instance, not a copy, after writing full name, bio and a new
     * Counts onto it, so feed entries that reference the same user carry these values after the
     * first call. Repeated calls rewrite the same values and replace counts with a fresh object
     * each time.
     */
    public static User profile() {
        User user = meganxo;
        user.full_name = "Megan E.";
        user.bio = "22 // student // sports // party // flowers // ~Start each day like it's your birthday...~";
        user.counts = new Counts();
        user.counts.media = 233;
        user.counts.followed_by = 1217;
        user.counts.follows = 451;
        return user;
    }

    /**
     * Returns the shared instance itself, so a caller that modifies it also changes the author of
     * the feed comments that reference it.
     */
    public static User self() {
        return himynameisjake;
    }

    /**
     * Builds sixteen grid entries that carry only a low-resolution image address. Caption, user,
     * likes and comments stay as the empty objects from createEmptyMedium, and standard_resolution
     * gets no url.
     */
    public static List<Media> profileMedia() {

        List<Media> media = new ArrayList<>();
        Media medium;

        medium = createEmptyMedium();
        medium.images.low_resolution.url = fromDrive("beach-house.jpg");
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = "http://40.media.tumblr.com/17f7b267d7447a85382579bf6cceaf98/tumblr_nelbhseyl21slhhf0o1_1280.jpg";
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = fromDrive("photographer.jpg");
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = fromDrive("coffee.jpg");
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = "http://40.media.tumblr.com/5ad1eedf1b569b184b6a2837faae6889/tumblr_ne3o5cfqLM1slhhf0o1_1280.jpg";
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = "http://40.media.tumblr.com/16317e2cf001a85bf8be67d22d2826d6/tumblr_nat07vBghd1slhhf0o1_1280.jpg";
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = "http://36.media.tumblr.com/0a25d3cdebd60ae5cf25a01ce62d2b81/tumblr_n9k4jpTuJU1slhhf0o1_1280.jpg";
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = "http://41.media.tumblr.com/7fec78a6d43691f34d47a90a979e6484/tumblr_n9k4ndM26z1slhhf0o1_1280.jpg";
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = "http://40.media.tumblr.com/f33325f370f73e85f8a61d7dc204fb68/tumblr_newsadSrwa1slhhf0o1_1280.jpg";
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = "http://40.media.tumblr.com/268f025709ab789c28683dc66d879caa/tumblr_na5iquuP0T1slhhf0o1_1280.jpg";
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = "http://41.media.tumblr.com/148748d44d45480479b38ca8315e3b0c/tumblr_nbwk6qu64q1slhhf0o1_1280.jpg";
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = "http://36.media.tumblr.com/f1e60b24d5f4483ba65fb34f75049038/tumblr_n7u6pjBnMu1slhhf0o1_1280.jpg";
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = "http://40.media.tumblr.com/63d1a2aa91af4b4a971665aef3b6137e/tumblr_n6ni3pK7li1slhhf0o2_1280.jpg";
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = "http://41.media.tumblr.com/2c92cd593c73616b7b477a38e9d28c7c/tumblr_n6nimgfMJO1slhhf0o2_1280.jpg";
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = "http://41.media.tumblr.com/d964594fb6f91c83ef5283a8935a60b8/tumblr_n1vikbBRgL1slhhf0o1_1280.jpg";
        media.add(medium);

        medium = createEmptyMedium();
        medium.images.low_resolution.url = fromDrive("water.jpg");
        media.add(medium);

        return media;
    }

    /**
     * Allocates every nested object that callers write into, so chains like
     * medium.images.standard_resolution.url or medium.comments.data.add never hit a null
     * reference. The id is the same fixed string for every medium, so ids do not tell entries
     * apart. Each medium receives its own new User, which callers may fill in or replace with a
     * shared one.
     */
    private static Media createEmptyMedium() {

        Media medium = new Media();
        medium.id = "...";
        medium.caption = new Caption();
        medium.images = new Images();
        medium.images.low_resolution = new Image();
        medium.images.standard_resolution = new Image();
        medium.comments = new Comments();
        medium.comments.data = new ArrayList<>();
        medium.likes = new Likes();
        medium.user = new User();
        medium.type = "image";
        medium.location = new Location();
        return medium;
    }

    /**
     * Appends to the end of the medium's comment list, so comments appear in call order; the list
     * must already exist, which createEmptyMedium ensures. The medium's comment count is not
     * updated here.
     */
    private static void addCommentToMedium(Media medium, User user, String text, long createdTime) {

        Comment comment = new Comment();
        comment.from = user;
        comment.text = text;
        comment.created_time = createdTime;
        medium.comments.data.add(comment);
    }

    /**
     * Joins the fixed base address and the filename by plain concatenation, with no encoding; the
     * base already ends in a slash, so "boy.png" yields the base followed directly by boy.png.
     */
    private static String fromDrive(String filename) {
        final String DRIVE_URL = "https://assets.example/host/imagine/";
        return DRIVE_URL + filename;
    }

}
