/*
 * Checks CommentValidator one rule at a time. A comment with two hashtags, a mention and one URL
 * passes with no message, and each bad input breaks exactly one rule and expects that rule's
 * message. null and "" both count as empty.
 */
package com.syvefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommentValidatorTest {

    private final CommentValidator validator = new CommentValidator();

    private String messageFor(String text) {
        return validator.validate(text).message;
    }

    @Test
    public void plainCommentIsValid() {
        ValidationResult result = validator.validate("Nice shot #sun #sea @anna http://a.b");
        assertTrue(result.valid);
        assertNull(result.message);
    }

    @Test
    public void eachRuleReportsItsOwnMessage() {
        assertEquals("The comment cannot be empty", messageFor(""));
        assertEquals("The comment cannot be empty", messageFor(null));
        // 301 copies of 'a', made by replacing the NULs of a new char array: one over the
        // 300-character limit.
        assertEquals("The total length of the comment cannot exceed 300 characters", messageFor(new String(new char[301]).replace('\0', 'a')));
        // Five hashtags, one more than the four allowed.
        assertEquals("The comment cannot contain more than 4 hashtags", messageFor("#a #b #c #d #e"));
        assertEquals("The comment cannot contain more than 1 URL", messageFor("http://a.b and http://c.d"));
        assertEquals("The comment cannot consist of all capital letters", messageFor("WOW"));
    }

    @Test
    public void secureLinksCountAsUrls() {
        // https links count toward the one-URL limit, like http.
        assertEquals("The comment cannot contain more than 1 URL", messageFor("https://a.b and https://c.d"));
    }
}
