/*
 * Serializable record of one comment and its reply, each half described by content, date, id and
 * an author name, all kept as strings. Every accessor is a plain read or write of one field with
 * no checks, so null or empty values pass through unchanged.
 */
package com.ixretor.phoneapp.bean;

import java.io.Serializable;

public class ComPingBean implements Serializable {

    private String commentContent;

    /**
     * Dates are raw strings; no format is parsed or enforced here, so ordering them as text only
     * works if the source format sorts lexically.
     */
    private String commentDate;

    private String commentId;

    private String commentNickName;

    /**
     * Reply fields are independent of the comment fields; nothing here links a reply id to a
     * comment id or requires a reply to exist.
     */
    private String replyContent;

    private String replyDate;

    private String replyId;

    private String replyUserName;

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getCommentNickName() {
        return commentNickName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyDate() {
        return replyDate;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setCommentNickName(String commentNickName) {
        this.commentNickName = commentNickName;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setReplyDate(String replyDate) {
        this.replyDate = replyDate;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }
}
