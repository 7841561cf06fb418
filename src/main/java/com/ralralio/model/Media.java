/*
 * Describes one posted media item: its ids, shortcode, description, source type, location, ping
 * and tank counts, upload id, status and readiness. It also holds the owner User, a comment count
 * with the latest comments, an animation id, image and video variants, and the current user's
 * voting state. Setters and getters pass values through without checks or derivation.
 */
package com.ralralio.model;

public class Media {

    // Common properties
    private String id;
    private String description;
    private String shortcode;
    private String sourceType;
    private Location location;
    /**
     * pingCount and tankCount are stored numbers set directly. Nothing in this class recounts them
     * from Vote objects.
     */
    private int pingCount;
    private int tankCount;
    private String uploadId;
    private String createdAt;
    private String status;
    /**
     * Defaults to false. The getter is isReady() and the setter is setIsReady.
     */
    private boolean isReady;

    // Comments and owner
    private Comment[] lastComments;
    /**
     * commentCount is kept apart from lastComments, so the array's length is not a total comment
     * count.
     */
    private int commentCount;
    private User user;

    // Specific properties
    private String animationId;

    // Relatives to Media.Image || Media.Video
    private MediaImages images;
    private MediaVideos videos;

    // User Relationship
    private boolean user_has_voted;

    // Current user Vote
    private Vote user_voted;

    //SETTERS
    public void setId(String id){
        this.id = id;
    }

    public void setShortCode(String shortCode){
        // The setter and getter are spelled ShortCode, while the field is shortcode.
        this.shortcode = shortCode;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public void setSourceType(String sourceType){
        this.sourceType = sourceType;
    }

    public void setUser(User user){
        this.user = user;
    }

    public void setImages(MediaImages images){
        this.images = images;
    }

    public void setVideos(MediaVideos videos){
        this.videos = videos;
    }

    public void setAnimationId(String animationid){
        // The argument is spelled animationid in lowercase, but it is stored in animationId.
        this.animationId = animationid;
    }

    public void setLocation(Location location){
        this.location = location;
    }

    public void setCommentCount(int commentCount){
        this.commentCount = commentCount;
    }

    public void setLastComments(Comment[] lastComments){
        this.lastComments = lastComments;
    }

    public void setTankCount(int count){
        this.tankCount = count;
    }

    public void setPingCount(int count){
        this.pingCount = count;
    }

    public void setUploadMediaId(String uploadId){
        // setUploadMediaId fills uploadId, which getUploadId returns.
        this.uploadId = uploadId;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public void setUserasVoted(boolean user_has_voted){
        // setUserasVoted fills user_has_voted, read back by getUserHasVoted. That flag is set
        // independently of user_voted, so a true flag can sit beside a null Vote.
        this.user_has_voted = user_has_voted;
    }

    public void setIsReady(boolean isReady){
        this.isReady = isReady;
    }

    public void setUserVoted(Vote user_voted) {
        // user_voted holds the Vote object itself. Its getType gives "ping" or "tank" once a type
        // is set.
        this.user_voted = user_voted;
    }


    // GETTERS
    public String getId(){
        return this.id;
    }

    public String getShortCode(){
        return this.shortcode;
    }

    public String getDescription(){
        return this.description;
    }

    public String getCreatedAt(){
        return this.createdAt;
    }

    public String getSourceType(){
        return this.sourceType;
    }

    public User getUser(){
        return this.user;
    }

    public MediaImages getImages(){
        return this.images;
    }

    public String getAnimationId(){
        return this.animationId;
    }

    public Location getLocation(){
        return this.location;
    }

    public int getCommentCount(){
        return this.commentCount;
    }

    public Comment[] getLastComments(){
        // Returns the stored array reference, not a copy.
        return this.lastComments;
    }

    public int getPingCount() {
        return this.pingCount;
    }

    public int getTankCount(){
        return this.tankCount;
    }

    public String getUploadId(){
        return this.uploadId;
    }

    public String getStatus(){
        return this.status;
    }

    public MediaVideos getVideos(){
        return this.videos;
    }

    public boolean getUserHasVoted(){
        return this.user_has_voted;
    }

    public boolean isReady(){
        return this.isReady;
    }

    public Vote getUserVoted(){
        return this.user_voted;
    }
}
