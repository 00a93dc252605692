/*
 * Single-method callback that receives the DiscussionTag for a tag click.
 */
package com.qihoo.mall.discussions.list;

import com.qihoo.mall.discussions.data.DiscussionTag;

public interface DiscussionTagListener {

    void onTagClick(DiscussionTag tag);

}
