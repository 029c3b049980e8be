/*
 * Maps each Instagram ImageData into a GeoPhoto, in input order, copying the id, location, likes,
 * image URLs, comment texts, tagged usernames, tags and poster details.
 */
package com.gardelia.utils;

import com.google.android.gms.maps.model.LatLng;
import com.gardelia.instagram.model.Comment;
import com.gardelia.instagram.model.Comments;
import com.gardelia.instagram.model.ImageData;
import com.gardelia.instagram.model.Likes;
import com.gardelia.instagram.model.Location;
import com.gardelia.instagram.model.UsersInPhoto;
import com.gardelia.model.GeoPhoto;

import java.util.ArrayList;
import java.util.List;

public class ModelConverter {
	
	public static List<GeoPhoto> convertInstagramToGridModel(List<ImageData> data){
		List<GeoPhoto> list = new ArrayList<>();
		// A null input yields an empty list, never null.
		if(data != null){
			for(ImageData d:data){
				GeoPhoto p = new GeoPhoto();
				p.setId(d.getId());
				Location instagramLocation = d.getLocation();
				// Without a location, the GeoPhoto's location name and LatLng are left unset.
				if(instagramLocation != null){
					p.setLocationName(instagramLocation.getName());
					p.setLocation(new LatLng(instagramLocation.getLatitude(), instagramLocation.getLongitude()));
				}
				Likes likes = d.getLikes();
				if(likes != null){
					p.setLikesCount(likes.getCount());
				}
				// Comments, tagged usernames and tags are always given a list, empty when the
				// source has none, so readers of a GeoPhoto need no null checks for them.
				Comments comments = d.getComments();
				if(comments != null){
					List<String> commentTexts = new ArrayList<>();
					for(Comment comment: comments.getData()){
						commentTexts.add(comment.getText());
					}
					p.setComments(commentTexts);
				}else{
					p.setComments(new ArrayList<String>());
				}
				
				// Standard resolution serves as the full image and low resolution as the
				// thumbnail.
				p.setFullImageUrl(d.getImages().getStandardResolution().getUrl());
				p.setThumbImageUrl(d.getImages().getLowResolution().getUrl());
				List<UsersInPhoto> usersInPhoto = d.getUsersInPhoto();
				List<String> usernames = new ArrayList<>();
				if(usersInPhoto != null){
					for(UsersInPhoto user: usersInPhoto){
						usernames.add(user.getUser().getUsername());
					}	
				}
				p.setUsersOnPhoto(usernames);
				
				List<String> tags = d.getTags();
				if(tags != null){
					p.setTags(tags);
				}else{
					p.setTags(new ArrayList<String>());
				}
				
				p.setPostedUserName(d.getUser().getFullName());
				p.setUserProfileImageUrl(d.getUser().getProfilePicture());
				// The created-time string is kept as is; TimeComparator later parses it into
				// seconds for sorting.
				p.setPostedDate(d.getCreatedTime());
				p.setUserLocation("");	
				p.setUserName(d.getUser().getUsername());
				
				list.add(p);
			}
		}
		return list;
	}
	
	

}
