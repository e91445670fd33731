/*
 * Stores teaching-plan records in the ActiveAndroid database, using planName as the lookup key:
 * saving inserts when no row has that name and updates path and type when exactly one does.
 * Delete, select and update all filter by the same planName column. Access goes through one lazily
 * created instance.
 */
package com.syviria.ecnu.teacher.util;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.syviria.ecnu.teacher.model.TeachingPlan;

import java.util.List;

public class FileStoreManager {
	private static FileStoreManager instance = null;
	
	private FileStoreManager(){
		
	}
	private static Object lock = new Object();
	public static FileStoreManager getInstance(){
		if(instance==null){
			// Checked again inside the lock so that only one instance is ever created.
			synchronized (lock) {
				if(instance==null){
					instance = new FileStoreManager();
				}
			}
		}
		return instance;
	}
	public long saveDownloadFile(TeachingPlan teacherTeachPlan){		
		List<TeachingPlan> list = selectDownloadFile(teacherTeachPlan);
		long long_return = -1;
		// The new row id is returned only on insert; an update returns -1, and with two or more
		// rows under the same name nothing is written and -1 is returned.
		if(list.size()==0){
			long_return = teacherTeachPlan.save();
		}else if(list.size()==1){
			//有重复的记录，数据库更新数据
			updateDownloadFile(teacherTeachPlan);
		}
		return long_return; 
	}
	public List<TeachingPlan> deleteDownloadFile(TeachingPlan teacherTeachPlan){
		List<TeachingPlan> list = null;
		String where = "planName=?";
		// Removes every row whose planName equals the given plan's name.
		list = new Delete().from(TeachingPlan.class).where(where, teacherTeachPlan.getPlanName()).execute();
		return list;
	}
	
	public List<TeachingPlan> selectDownloadFile(TeachingPlan teacherTeachPlan){
		List<TeachingPlan> list = null;
		String where = "planName=?";
		list = new Select().from(TeachingPlan.class).where(where, teacherTeachPlan.getPlanName()).execute();
		return list;
	}
	
	public void updateDownloadFile(TeachingPlan teacherTeachPlan){
		String setSql = "planPath=?,planType=?";
		String sql = "planName=?";
		// Only planPath and planType change; every row with the given planName is updated.
		new Update(TeachingPlan.class)
				.set(setSql, teacherTeachPlan.getPlanPath(), teacherTeachPlan.getPlanType())
				.where(sql, teacherTeachPlan.getPlanName()).execute();
	}
	public List<TeachingPlan> selectAllDownloadFile(){
		// Returns every stored plan, without filtering.
		return  new Select().from(TeachingPlan.class).execute();
     }
}
