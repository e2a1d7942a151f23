/*
 * A named group of ImageItem entries with a separate count field.
 */
package com.ixradex.stampstore.img;

import java.util.List;

/**
 * 类说明： 图片分组
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
