/*
 * Wraps user calls on the shared client: search, profile, followers and following, relationship
 * changes and voted media, each answering through a CloudRequestListener. registerUser differs
 * because it returns the new user directly and, as a login does, saves the client's tokens, expiry
 * and user id through AuthenticationController's static helpers. followUser and unFollowUser share
 * one private path that builds a Relationship holding the action type.
 */
package com.evratra.fbmessenger.controllers;

import com.evratra.fbmessenger.activities.MyApplication;
import com.ralralio.model.Relationship;
import com.ralralio.model.User;
import com.ralralio.model.Vote;
import com.ralralio.requests.CloudRequestException;
import com.ralralio.requests.helper.CloudRequestListener;

public class UserController {

    public void searchUsers(String search, int limit , CloudRequestListener listener) throws CloudRequestException {
        MyApplication.APPLICATION.getClient().searchUsers(search, limit, listener);
    }

    public void getUser(String userId, CloudRequestListener listener) throws CloudRequestException {
        MyApplication.APPLICATION.getClient().getUser(userId, listener);
    }

    public void getUserFollowers(String userId, String minId, String maxId, CloudRequestListener listener) throws CloudRequestException{
        // The method name differs from the client call, but the arguments pass through in the same
        // order, with minId before maxId.
        MyApplication.APPLICATION.getClient().getUserFollowedBy(userId, minId, maxId, listener);
    }

    public void getUserFollowing(String userId, CloudRequestListener listener) throws CloudRequestException {
        MyApplication.APPLICATION.getClient().getUsersFollows(userId, listener);
    }

    /*************************************************/
    /****************** Registration  ****************/
    /*************************************************/
    public User registerUser(User user, String password) throws Exception {
        User registeredUser;

        // The saves below read tokens from the client after registration, not from registeredUser,
        // so they depend on the client's state once registerNewUser returns.
        registeredUser = MyApplication.APPLICATION.getClient().registerNewUser(user, password);
        AuthenticationController.saveAccessToken(MyApplication.APPLICATION.getClient().getAccessToken(), MyApplication.APPLICATION.getClient().getAccessTokenExpiration());
        AuthenticationController.saveRefreshToken(MyApplication.APPLICATION.getClient().getRefreshToken());
        // A second request fetches the user id; if it throws, the tokens above stay saved and the
        // registered user is not returned.
        AuthenticationController.saveMyUserId(MyApplication.APPLICATION.getClient().getMyUserInfo().getId());
        return registeredUser;
    }

    public void getUserRelationship(String userId, CloudRequestListener listener)  throws CloudRequestException {
        MyApplication.APPLICATION.getClient().getUserRelationship(userId, listener);
    }

    public void followUser(String userId, CloudRequestListener listener) throws CloudRequestException{
        saveUserRelationship(userId, Relationship.TYPE.FOLLOW, listener);
    }

    public void unFollowUser(String userId, CloudRequestListener listener) throws CloudRequestException {
        saveUserRelationship(userId, Relationship.TYPE.UNFOLLOW, listener);
    }

    public void getSelfMediaVotedOn(Vote.VOTE_TYPE vote_type, int limit, String maxVoteId, String minMediaId, String maxMediaId, CloudRequestListener listener) throws CloudRequestException {
        // The arguments are reordered here because the client takes limit before the vote type.
        MyApplication.APPLICATION.getClient().getSelfMediaVoted(limit, vote_type, maxVoteId, minMediaId, maxMediaId, listener);
    }

    /**
     * The Relationship carries only the action type, and the target user goes as a separate
     * argument.
     */
    private void saveUserRelationship(String userId, Relationship.TYPE type, CloudRequestListener listener) throws CloudRequestException  {
        Relationship relationship = new Relationship();
        relationship.setActionType(type);
        MyApplication.APPLICATION.getClient().saveUserRelationship(userId, relationship, listener);
    }
}
