/*
 * Builds fixed demo content in memory: a few users set up once in the static initializer, an
 * eight-item home feed and a sixteen-item explore grid. Each item starts from newMedia, which
 * fills every nested object so fields can be set directly, and times are Unix seconds counted back
 * from the current clock, so items always appear recent by the same amounts. Several items point
 * at the same static User objects, so a change to one of those users shows up everywhere it is
 * referenced, including in getProfileUser, which edits profileUser in place.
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

public class SampleData {

	/**
	 * Created in its declaration, which runs before the static block below assigns its fields.
	 */
	private static User currentUser = new User();
	private static User profileUser;
	private static User theEndUser;
	private static User friendUser;
	private static User commenterUser;

	static {
		currentUser.username = "itsmesam";
		currentUser.profile_picture = assetUrl("boy.png");
		currentUser.full_name = "Sam Porter";

		profileUser = new User();
		profileUser.username = "lena.k";
		profileUser.profile_picture = assetUrl("girl-flowers.png");

		theEndUser = new User();
		theEndUser.username = "theend";
		theEndUser.profile_picture = "http://41.media.tumblr.com/"
			+ "7d6eb16cf9f79fcab17f7e0e3a5ccc74/tumblr_n04rgv6dxV1slhhf0o1_1280.jpg";
		theEndUser.full_name = "The End";

		friendUser = new User();
		friendUser.username = "ninaparker";
		friendUser.profile_picture = assetUrl("young-girl-smiling.png");

		commenterUser = new User();
		commenterUser.username = "paulwright";
		commenterUser.profile_picture = "http://40.media.tumblr.com/"
			+ "fc1741124dd4b620ddc5dda012dd3561/tumblr_mzx9p7S9ka1slhhf0o1_1280.jpg";
	}

	/**
	 * Builds a new list and new Media objects on every call, though the shared users are reused.
	 */
	public static List<Media> getHomeFeed() {
		List<Media> list = new ArrayList<Media>();
		Media item;

		// Setting fields on item.user changes only this item's own User from newMedia, while
		// assigning a shared user to item.user links items.
		item = newMedia();
		item.images.standard_resolution.url = assetUrl("sun-girl.jpg");
		item.caption.text = "Towards the sun #followus";
		item.user.username = "demo_studio";
		item.user.profile_picture = assetUrl("profile_image_2.png");
		// created_time is in seconds: the millisecond clock divided by 1000 minus 300 puts this
		// item five minutes in the past.
		item.created_time = System.currentTimeMillis()/1000 - 5*60;
		// The shown count is set independently of the comment list; here both are 2.
		item.comments.count = 2;
		addComment(item, commenterUser, "Wow, nice shot!", System.currentTimeMillis()/1000 - 7*60);
		addComment(item, commenterUser, "Love the premium version", System.currentTimeMillis()/1000 - 5*60);
		item.likes.count = 1091;
		list.add(item);

		item = newMedia();
		item.images.standard_resolution.url = assetUrl("concert.jpg");
		item.caption.text = "Such a great night #latergram #best #band #likeforlike";
		item.user = friendUser;
		// 172800 seconds is 2 * 24 * 3600, two days ago.
		item.created_time = System.currentTimeMillis()/1000 - 172800;	// 2 days
		// The count of 13 is more than the single comment added to data.
		item.comments.count = 13;
		// This comment gets no created_time, so it keeps whatever default Comment gives that
		// field.
		Comment showComment = new Comment();
		User showCommenter = new User();
		showCommenter.username = "oliver";
		showCommenter.profile_picture = assetUrl("oliver.png");
		showComment.from = showCommenter;
		showComment.text = "Awesome show";
		item.comments.data.add(showComment);
		item.likes.count = 85;
		list.add(item);

		item = newMedia();
		item.images.standard_resolution.url = assetUrl("beach-house.jpg");
		item.caption.text = "This is where I'm staying";
		item.user = profileUser;
		// 5 * 3600 = 18000 seconds, five hours ago.
		item.created_time = System.currentTimeMillis()/1000 - 5*3600;
		item.location.name = "California";
		addComment(item, currentUser, "Nice and chilly", System.currentTimeMillis()/1000 - 11*60);
		addComment(item, theEndUser, "Wow", System.currentTimeMillis()/1000 - 10*60);
		addComment(item, friendUser, "What a nice photo lena! <3", System.currentTimeMillis()/1000 - 6*60);
		// The embedded line breaks make this comment span three lines of text.
		addComment(item, currentUser, "You should check out this \n"
				+ "new Instagram client that I found. \nIt's called Imagine.", System.currentTimeMillis()/1000 - 5*60);
		item.likes.count = 24;
		// Only this item takes its count from the list, giving 4 from the four comments added
		// above.
		item.comments.count = item.comments.data.size();
		list.add(item);

		item = newMedia();
		item.images.standard_resolution.url = "http://41.media.tumblr.com/"
			+ "7d6eb16cf9f79fcab17f7e0e3a5ccc74/tumblr_n04rgv6dxV1slhhf0o1_1280.jpg";
		item.caption.text = "New profile pic";
		// Shares theEndUser with two later items and with the comments it writes.
		item.user = theEndUser;
		item.created_time = System.currentTimeMillis()/1000 - 3600;
		item.comments.count = 0;
		item.likes.count = 15;
		list.add(item);

		item = newMedia();
		item.images.standard_resolution.url = "http://41.media.tumblr.com/"
			+ "4aaa650a6240a3e7dff73b6d4aad9ac3/tumblr_n0d3mz7MB21slhhf0o1_1280.jpg";
		item.caption.text = "So cool #london #barclays";
		item.user.username = "annaw";
		item.user.profile_picture = "http://www.public-domain-photos.com/free-stock-photos-1-big/"
			+ "people/sitting-girl.jpg";
		item.created_time = System.currentTimeMillis()/1000 - 5*3600;
		item.comments.count = 5;
		item.location.name = "London";
		Comment londonComment = new Comment();
		User londonCommenter = new User();
		londonCommenter.username = "mark";
		londonCommenter.profile_picture = "https://lh4.googleusercontent.com/"
			+ "-Si7yJ2mp2Fk/TiFuEiW90CI/AAAAAAAAAEU/VxSQ7kegfUA/w462-h461-no/051.JPG";
		londonComment.from = londonCommenter;
		londonComment.text = "How cool is that";
		item.comments.data.add(londonComment);
		item.likes.count = 17;
		list.add(item);

		item = newMedia();
		item.images.standard_resolution.url = "http://41.media.tumblr.com/"
			+ "9fe6f494339cd3e261c75d3a997ca0e0/tumblr_ne3o943yU11slhhf0o1_1280.jpg";
		item.caption.text = "Best #coffee";
		item.user.username = "peterlane";
		item.user.profile_picture = assetUrl("man.png");
		// Only this item starts as already liked by the viewer; all others keep the default.
		item.user_has_liked = true;
		item.created_time = System.currentTimeMillis()/1000 - 24*3600;
		item.comments.count = 5;
		Comment coffeeComment = new Comment();
		User coffeeCommenter = new User();
		coffeeCommenter.username = "clairebee";
		coffeeCommenter.profile_picture = assetUrl("young-woman-on-beach.png");
		coffeeComment.from = coffeeCommenter;
		coffeeComment.text = "OMG I think so too, it's so delicous";
		coffeeComment.created_time = System.currentTimeMillis()/1000 - 5*60;
		item.comments.data.add(coffeeComment);
		item.likes.count = 2;
		list.add(item);

		item = newMedia();
		item.images.standard_resolution.url = assetUrl("beach.jpg");
		item.caption.text = "Wanna go back right now!";
		item.user = theEndUser;
		// 2 * 24 * 3600 = 172800 seconds, the same age as the second item.
		item.created_time = System.currentTimeMillis()/1000 - 2*24*3600;
		item.comments.count = 1;
		Comment beachComment = new Comment();
		User beachCommenter = new User();
		beachCommenter.username = "clairebee";
		beachCommenter.profile_picture = assetUrl("young-woman-on-beach.png");
		beachComment.from = beachCommenter;
		beachComment.text = "Where is that?";
		item.comments.data.add(beachComment);
		item.likes.count = 3;
		list.add(item);

		item = newMedia();
		item.images.standard_resolution.url = "http://41.media.tumblr.com/"
			+ "597b5a93672be86a089fe6fea80e9e3a/tumblr_na5ittefxm1slhhf0o1_1280.jpg";
		item.caption.text = "Classic #blackandwhite";
		item.user = theEndUser;
		// 7 * 24 * 3600 = 604800 seconds, one week ago, the oldest item in the feed.
		item.created_time = System.currentTimeMillis()/1000 - 7*24*3600;
		item.comments.count = 0;
		item.likes.count = 15;
		list.add(item);

		return list;
	}

	/**
	 * Returns the shared profileUser itself, not a copy, so each call rewrites its bio and
	 * replaces counts with a new Counts object, and feed items pointing at that user show the same
	 * values.
	 */
	public static User getProfileUser() {
		User user = profileUser;
		user.full_name = "Lena K.";
		user.bio = "22 // student // sports // party // flowers // ~Start each day like it's your birthday...~";
		user.counts = new Counts();
		user.counts.media = 233;
		user.counts.followed_by = 1217;
		user.counts.follows = 451;
		return user;
	}

	/**
	 * Only the fields from the static block are set; the same instance is returned on every call.
	 */
	public static User getCurrentUser() {
		return currentUser;
	}

	/**
	 * Explore items fill only the low-resolution image, so their standard-resolution url stays
	 * unset along with caption, user and counts.
	 */
	public static List<Media> getExploreMedia() {
		List<Media> list = new ArrayList<Media>();
		Media media;

		media = newMedia();
		media.images.low_resolution.url = assetUrl("beach-house.jpg");
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = "http://40.media.tumblr.com/"
			+ "17f7b267d7447a85382579bf6cceaf98/tumblr_nelbhseyl21slhhf0o1_1280.jpg";
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = assetUrl("photographer.jpg");
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = assetUrl("coffee.jpg");
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = "http://40.media.tumblr.com/"
			+ "5ad1eedf1b569b184b6a2837faae6889/tumblr_ne3o5cfqLM1slhhf0o1_1280.jpg";
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = "http://40.media.tumblr.com/"
			+ "16317e2cf001a85bf8be67d22d2826d6/tumblr_nat07vBghd1slhhf0o1_1280.jpg";
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = "http://36.media.tumblr.com/"
			+ "0a25d3cdebd60ae5cf25a01ce62d2b81/tumblr_n9k4jpTuJU1slhhf0o1_1280.jpg";
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = "http://41.media.tumblr.com/"
			+ "7fec78a6d43691f34d47a90a979e6484/tumblr_n9k4ndM26z1slhhf0o1_1280.jpg";
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = "http://40.media.tumblr.com/"
			+ "f33325f370f73e85f8a61d7dc204fb68/tumblr_newsadSrwa1slhhf0o1_1280.jpg";
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = "http://40.media.tumblr.com/"
			+ "268f025709ab789c28683dc66d879caa/tumblr_na5iquuP0T1slhhf0o1_1280.jpg";
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = "http://41.media.tumblr.com/"
			+ "148748d44d45480479b38ca8315e3b0c/tumblr_nbwk6qu64q1slhhf0o1_1280.jpg";
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = "http://36.media.tumblr.com/"
			+ "f1e60b24d5f4483ba65fb34f75049038/tumblr_n7u6pjBnMu1slhhf0o1_1280.jpg";
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = "http://40.media.tumblr.com/"
			+ "63d1a2aa91af4b4a971665aef3b6137e/tumblr_n6ni3pK7li1slhhf0o2_1280.jpg";
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = "http://41.media.tumblr.com/"
			+ "2c92cd593c73616b7b477a38e9d28c7c/tumblr_n6nimgfMJO1slhhf0o2_1280.jpg";
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = "http://41.media.tumblr.com/"
			+ "d964594fb6f91c83ef5283a8935a60b8/tumblr_n1vikbBRgL1slhhf0o1_1280.jpg";
		list.add(media);

		media = newMedia();
		media.images.low_resolution.url = assetUrl("water.jpg");
		list.add(media);

		return list;
	}

	/**
	 * Every nested object is created here so callers can assign leaf fields such as
	 * images.standard_resolution.url without null checks; all items share the same id string and
	 * are typed as images.
	 */
	private static Media newMedia() {
		Media item = new Media();
		item.id = "...";
		item.caption = new Caption();
		item.images = new Images();
		item.images.low_resolution = new Image();
		item.images.standard_resolution = new Image();
		item.comments = new Comments();
		item.comments.data = new ArrayList<Comment>();
		item.likes = new Likes();
		item.user = new User();
		item.type = "image";
		item.location = new Location();
		return item;
	}

	/**
	 * Appends to the list without touching comments.count, which callers set separately.
	 */
	private static void addComment(Media media, User user, String text, long timestamp) {
		Comment comment = new Comment();
		comment.from = user;
		comment.text = text;
		comment.created_time = timestamp;
		media.comments.data.add(comment);
	}

	/**
	 * Joins a fixed demo base path with the given file name.
	 */
	private static String assetUrl(String file) {
		return "https://media.example/"
			+ "demo/" + file;
	}

}
