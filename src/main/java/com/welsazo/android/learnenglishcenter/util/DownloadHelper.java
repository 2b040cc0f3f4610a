package com.welsazo.android.learnenglishcenter.util;

import com.welsazo.android.learnenglishcenter.model.OnlineBook;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载帮助类
 */
public class DownloadHelper {

	/**
	 * Download queue in insertion order, keyed by getId(). addStory keeps at most one entry per
	 * id.
	 */
	private static List<OnlineBook> downloadingIdList = new ArrayList<>();

	/**
	 * 添加章节
	 * @param story
	 */
	public static synchronized void addStory(OnlineBook story){
		// An entry with the same id is ignored, so the object added first stays queued.
		if (!isInList(story.getId())) {
			downloadingIdList.add(story);
		}
	}

	/**
	 * 移出章节
	 * @param id
	 */
	public static synchronized void removeStoryById(String id) {
		// Only the first match is removed. An unknown id changes nothing.
		for(int i=0;i<downloadingIdList.size();i++){
			if (downloadingIdList.get(i).getId().equals(id)) {
				downloadingIdList.remove(i);
				break;
			}
		}
	}

	/**
	 * 返回第一个章节
	 * @return 当列表为空时，返回null
     */
	public static synchronized OnlineBook getFirstStory() {
		// Peeks only; removeFirstStory takes the entry off the queue.
		return downloadingIdList.size()==0?null:downloadingIdList.get(0);
	}

	/**
	 * 移出第一个章节
	 */
	public static synchronized void removeFirstStory() {
		if(downloadingIdList.size()!=0){
			downloadingIdList.remove(0);
		}
	}

	/**
	 * 检查章节是否在队列中
	 * @param id
     * @return
     */
	public static synchronized boolean isInList(String id){
		// Returns true when an entry with the same id is queued.
		boolean isNewer = false;
		boolean isSame = false;
		for(int i=0;i<downloadingIdList.size();i++){
			if(downloadingIdList.get(i).getId().equals(id)){
				isSame = true;
				break;
			}
		}
		if(!isSame){
			isNewer = true;
		}
		return !isNewer;
	}

	/**
	 * 检查章节是否在队列中
	 * @param story
	 * @return
	 */
	public static synchronized boolean isInList(OnlineBook story){
		// Same test as isInList(String), using story.getId().
		boolean isNewer = false;
		boolean isSame = false;
		for(int i=0;i<downloadingIdList.size();i++){
			if(downloadingIdList.get(i).getId().equals(story.getId())){
				isSame = true;
				break;
			}
		}
		if(!isSame){
			isNewer = true;
		}
		return !isNewer;
	}

	/**
	 * 返回列表长度
     * @return
     */
	public static synchronized int getCount(){
		return downloadingIdList.size();
	}

}
