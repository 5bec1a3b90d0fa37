/*
 * Request body answering a friend request with an opinion string. The private constructor means
 * instances come only from the two factories, which set "approve" or "reject". The public setter
 * can still change the value afterwards.
 */
package xyz.velrorix.android.service.request.friends;

import xyz.velrorix.android.service.IGsonBean;

/**
 * 处理添加请求
 */

public class HandleAddFriendRequest implements IGsonBean {

    private HandleAddFriendRequest() {

    }


    private String opinion;

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }


    public static HandleAddFriendRequest generateAgreeRequest() {
        HandleAddFriendRequest request = new HandleAddFriendRequest();
        request.setOpinion("approve");
        return request;
    }



    public static HandleAddFriendRequest generateDisagreeRequest() {
        HandleAddFriendRequest request = new HandleAddFriendRequest();
        request.setOpinion("reject");
        return request;
    }

}
