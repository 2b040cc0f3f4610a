/*
 * Keeps a process-wide first-in-first-out queue of OnlineBook items awaiting download, identified
 * by getId. Every method is static synchronized on the class, so adds, peeks and removals from
 * different threads never interleave within one call. getFirstStory only peeks; removeFirstStory
 * drops the head.
 */
package com.welsazo.android.learnenglishcenter.util;

import com.welsazo.android.learnenglishcenter.model.OnlineBook;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载帮助类
 */
public class DownloadHelper {

	/**
	 * Insertion order is queue order, and index 0 is the head.
	 */
	private static List<OnlineBook> downloadingList = new ArrayList<>();

	/**
	 * 添加章节
	 * @param story
	 */
	public static synchronized void addStory(OnlineBook story){
		// A book whose id is already queued is ignored, so each id appears at most once.
		if (!isInList(story.getId())) {
			downloadingList.add(story);
		}
	}

	/**
	 * 移出章节
	 * @param id
	 */
	public static synchronized void removeStoryById(String id) {
		for(int i=0;i<downloadingList.size();i++){
			if (downloadingList.get(i).getId().equals(id)) {
				// Only the first match is removed, which is enough because ids are kept unique.
				downloadingList.remove(i);
				break;
			}
		}
	}

	/**
	 * 返回第一个章节
	 * @return 当列表为空时，返回null
     */
	public static synchronized OnlineBook getFirstStory() {
		// Peeks without removing the item.
		return downloadingList.size()==0?null:downloadingList.get(0);
	}

	/**
	 * 移出第一个章节
	 */
	public static synchronized void removeFirstStory() {
		if(downloadingList.size()!=0){
			downloadingList.remove(0);
		}
	}

	/**
	 * 检查章节是否在队列中
	 * @param id
     * @return
     */
	public static synchronized boolean isInList(String id){
		boolean isSame = false;
		for(int i=0;i<downloadingList.size();i++){
			// Ids are compared with equals, so case and whitespace must match exactly.
			if(downloadingList.get(i).getId().equals(id)){
				isSame = true;
				break;
			}
		}
		return isSame;
	}

	/**
	 * 检查章节是否在队列中
	 * @param story
	 * @return
	 */
	public static synchronized boolean isInList(OnlineBook story){
		boolean isSame = false;
		for(int i=0;i<downloadingList.size();i++){
			// Same check as the id overload, using the book's own id.
			if(downloadingList.get(i).getId().equals(story.getId())){
				isSame = true;
				break;
			}
		}
		return isSame;
	}

	/**
	 * 返回列表长度
     * @return
     */
	public static synchronized int getCount(){
		return downloadingList.size();
	}

}
