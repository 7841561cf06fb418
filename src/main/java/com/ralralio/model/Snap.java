/*
 * Describes one snap record: its id, device, upload and animation ids, shortcode, timestamp,
 * status, source type, description, preferred type, delete token, location, videos, animation
 * config, readiness and sharing flags, and processing time. Every field has a setter and a getter
 * that pass values through unchecked. Checks live in the held objects instead:
 * Location.setCoordinates validates coordinates and AnimationConfig.setScale maps 0 to 1.
 */
package com.ralralio.model;

public class Snap {

    private String id;
    private String deviceId;
    private String shortcode;
    private String uploadId;
    private String animationId;
    private String createdAt;
    private String status;
    private String sourceType;
    private String description;
    /**
     * A free-form string. Nothing here limits which values it may hold.
     */
    private String prefered_type;
    /**
     * Stored and returned exactly as given, with no check on its form.
     */
    private String deleteToken;
    private Location location;
    /**
     * Reuses MediaVideos as Media does, with no MediaImages counterpart in this class.
     */
    private MediaVideos videos;
    /**
     * Held by reference, so changes to the returned config show up in this Snap.
     */
    private AnimationConfig animationConfig;
    /**
     * Defaults to false. Accessed through isReady() and setIsReady, the same names Media uses.
     */
    private boolean isReady;
    /**
     * Defaults to false. Its accessors keep the underscore spelling: setShare_on_evratra and
     * isShare_on_evratra.
     */
    private boolean share_on_evratra;
    /**
     * An int count of milliseconds that defaults to 0. Its maximum is Integer.MAX_VALUE,
     * 2147483647 ms, or about 24.8 days.
     */
    private int processingTimeMs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setAnimationId(String animationId) {
        this.animationId = animationId;
    }

    public String getAnimationId() {
        return animationId;
    }

    public int getProcessingTimeMs() {
        return processingTimeMs;
    }

    public void setProcessingTimeMs(int processingTimeMs) {
        this.processingTimeMs = processingTimeMs;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus(){
        return this.status;
    }

    public boolean isReady() {
        return isReady;
    }

    public void setIsReady(boolean isReady) {
        this.isReady = isReady;
    }

    public MediaVideos getVideos() {
        return videos;
    }

    public void setVideos(MediaVideos videos) {
        this.videos = videos;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceType(){
        return sourceType;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return this.location;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setShare_on_evratra(boolean share_on_evratra) {
        this.share_on_evratra = share_on_evratra;
    }

    public boolean isShare_on_evratra() {
        return this.share_on_evratra;
    }

    public void setPrefered_type(String prefered_type) {
        this.prefered_type = prefered_type;
    }

    public String getPrefered_type() {
        return this.prefered_type;
    }

    public void setDeleteToken(String deleteToken) {
        this.deleteToken = deleteToken;
    }

    public String getDeleteToken() {
        return this.deleteToken;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public String getShortcode() {
        return this.shortcode;
    }

    public void setAnimationConfig(AnimationConfig animationConfig) {
        this.animationConfig = animationConfig;
    }

    public AnimationConfig getAnimationConfig() {
        return this.animationConfig;
    }

}
