/*
 * Flat, mutable record with public fields and no methods, holding one feed entry's display values
 * plus view-state flags such as uploading, isNew and whether all comments are shown.
 */
package com.selrivo.items;

import java.util.ArrayList;

public class ActionDynamicTempItem {
	public int itemType					=	0;
	public int actionType				=	0;
	public int imgIndex					=	0;
	public String actionIdx				=	"";
	public String memberIdx				=	"";
	public String memberName			=	"";
	public String title					=	"";
	public String content				=	"";
	public String logDate				=	"";
	public String likeCount				=	"";
	public String isLike				=	"";
	public String relativeIdx			=	"";
	public String allImage				=	"";
	public String linkUrl				=	"";
	/**
	 * Unlike the string fields above, image1 to image3 start as null.
	 */
	public String image1;
	public String image2;
	public String image3;
	public boolean isUploading 		= 	false;
	public boolean isNew			=	false;
	public boolean isAllCommentShow =	false;
	public String photo 				= 	"";
	public ArrayList<ActionLogItem> arrActionLogItems;
}
