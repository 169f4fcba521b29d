/*
 * Adds nothing to SocialTopicAdapter; it only gives the collected-posts list its own type.
 */
package com.calvivio.cainiaodaikuan.adapter;

/**
 * Rows of posts given as raw JSONObjects (the collected posts), bound as SocialTopicAdapter binds
 * them, ll_root being the part that is tapped.
 */
public class PostAdapter extends SocialTopicAdapter {
    public PostAdapter(int layoutResId) {
        super(layoutResId);
    }
}
