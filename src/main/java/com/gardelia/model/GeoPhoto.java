/*
 * Holds one photo flattened into plain values for display. The coordinates become a Maps LatLng,
 * comments, tagged users and tags become string lists, and image, author and date details become
 * strings. Only the id takes part in equals and hashCode, so contains, indexOf and remove on a
 * list of photos find a photo by id alone, even when its likes or liked flag differ. Unlike the
 * response models, it has no Gson annotations and does not implement Serializable.
 */
package com.gardelia.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One photo as the lists, grid and map show it; two photos are equal when their ids are equal.
 */
public class GeoPhoto {

    private String id;
    private LatLng location;
    private String locationName;
    /**
     * likesCount and liked are left out of equals, so changing them never alters which entry a
     * lookup by photo finds.
     */
    private int likesCount;
    /**
     * This list and the other list fields may be null when a photo is built without them; nothing
     * here swaps a missing list for an empty one.
     */
    private List<String> comments;
    private String fullImageUrl;
    private String thumbImageUrl;
    private List<String> usersOnPhoto;
    private List<String> tags;
    private String postedUserName;
    private String userProfileImageUrl;
    private String postedDate;
    private String userLocation;
    private String userName;
    private boolean liked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public List<String> getComments() {
        return comments;
    }

    public void setComments(List<String> comments) {
        this.comments = comments;
    }

    public String getFullImageUrl() {
        return fullImageUrl;
    }

    public void setFullImageUrl(String fullImageUrl) {
        this.fullImageUrl = fullImageUrl;
    }

    public String getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public List<String> getUsersOnPhoto() {
        return usersOnPhoto;
    }

    public void setUsersOnPhoto(List<String> usersOnPhoto) {
        this.usersOnPhoto = usersOnPhoto;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getPostedUserName() {
        return postedUserName;
    }

    public void setPostedUserName(String postedUserName) {
        this.postedUserName = postedUserName;
    }

    public String getUserProfileImageUrl() {
        return userProfileImageUrl;
    }

    public void setUserProfileImageUrl(String userProfileImageUrl) {
        this.userProfileImageUrl = userProfileImageUrl;
    }

    public String getPostedDate() {
        return postedDate;
    }

    public void setPostedDate(String postedDate) {
        this.postedDate = postedDate;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is compared rather than using instanceof, so equals stays symmetric if a
        // subclass instance is compared with a plain GeoPhoto.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GeoPhoto other = (GeoPhoto) o;
        // Two photos without an id are equal to each other. For example, ids "17" and "17" match,
        // while null and "17" do not.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, which matches equals treating all null-id photos as one.
        return id == null ? 0 : id.hashCode();
    }

}
