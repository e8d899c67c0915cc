package com.norrevex.mantouandroid.utils;

/**
 * 
 * <br>类描述: 图片加载类,暂时废弃
 *
 */
public class MTImageLoaderMy {
}
