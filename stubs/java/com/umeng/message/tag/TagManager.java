// Stand-in for the Umeng push SDK's tag manager (com.umeng.message.tag.TagManager): tags are
// accepted and dropped, as no push service is reached.
package com.umeng.message.tag;

public class TagManager {

    public void add(String... tags) {
    }

    public void delete(String... tags) {
    }
}
