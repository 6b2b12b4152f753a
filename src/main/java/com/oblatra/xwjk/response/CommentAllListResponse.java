/*
 * Wraps a flat list of comments, reusing CommentListResponse.ChildComment as its entry type.
 */
package com.oblatra.xwjk.response;

import java.util.List;

/**
 * 评论
 */
public class CommentAllListResponse {

    public List<CommentListResponse.ChildComment> list;

}
