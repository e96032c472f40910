/*
 * Starts image downloads, keeps each running task in a list, and calls the subclass hook
 * afterProcess each time a finishing task leaves that list empty.
 */
package com.fenravo.game.common.image;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageTaskManager {

	private List<AsyncImageTask> list = new ArrayList<AsyncImageTask>();
	
	public abstract void afterProcess();
	
	public void addImageTask(String imageUrl, String savePath){
		AsyncImageTask imageTask = new AsyncImageTask(this, savePath);
		imageTask.execute(imageUrl);
		list.add(imageTask);
	}
	
	public void taskFinish(AsyncImageTask task){
		list.remove(task);
		if(list.size() == 0){
			afterProcess();
		}
	}
	
}
