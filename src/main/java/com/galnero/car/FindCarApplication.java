/*
 * Owns the single map manager for the process. onCreate creates it before super.onCreate, and
 * onTerminate destroys it. Activities reach it by casting getApplication() and using
 * mBaiDuMapManager.
 */
package com.galnero.car;

import android.app.Application;

import com.baidu.mapapi.BMapManager;

public class FindCarApplication extends Application{
	BMapManager mBaiDuMapManager = null;
	//baidu map key
	String mMapKey = "YOUR_BAIDU_MAP_KEY";
	@Override
	public void onCreate() {
		createManager();
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		destroyManager();
		super.onTerminate();
	}
	
	public void createManager(){
		
		// The null check stops repeated calls from creating a second manager. destroyManager
		// resets the field so a later create can run again.
		if(mBaiDuMapManager == null){
    		mBaiDuMapManager = new BMapManager(this);
    		// Initialised with mMapKey and no listener.
    		mBaiDuMapManager.init(mMapKey, null);
    		//设置定位模式
    		mBaiDuMapManager.getLocationManager().
    		enableProvider(0);
    		mBaiDuMapManager.getLocationManager().
    		enableProvider(1);
    		//配置更新时间和距离
    		mBaiDuMapManager.getLocationManager().
    		setNotifyInternal(10, 5);
    	}
	}
	
	public void destroyManager(){
		if (mBaiDuMapManager != null) {
			mBaiDuMapManager.destroy();
			mBaiDuMapManager = null;
		}
	}
}
