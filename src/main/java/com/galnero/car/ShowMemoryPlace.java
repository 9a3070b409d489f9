/*
 * Shows one saved place on a Baidu map. It reads a PlaceInfo from the launching intent, titles the
 * screen with the place's alias, zooms to the stored scale and centres a red pin on the place. The
 * user's own position is drawn as a second overlay. Location updates and the shared map manager
 * run only between onResume and onPause. Both ways out write the current zoom level back through
 * Utilities.updateMapScale before leaving: one goes to the place list, the other hands the updated
 * PlaceInfo to FindMyCar.
 */
package com.galnero.car;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;

/***************************************************************************
 * 功    能:显示记忆点信息
 ***************************************************************************
 */

public class ShowMemoryPlace extends MapActivity implements View.OnClickListener
{
    /** 显示记忆点的相关参数 */
    private PlaceInfo mPlaceInfo = null;
    
    /**
     * Shows the place's alias name as the screen title.
     */
    private TextView mTitleText;
    
    private Button mBtnBack;
    
    private Button mBtnRealView;
    
    /**
     * Map view; its controller below sets the zoom and pans to the place.
     */
    private MapView mMapView;
    
    private MapController mMapController = null;

    /**
     * Overlay for the device's own position, enabled in onResume and disabled in onPause.
     */
    private MyLocationOverlay mLocOverlay = null;
    
    /**
     * Pin overlay fixed at the saved place's coordinates.
     */
    private SingleOverLayImage mShowPlace = null;
    
    /**
     * Registered with the map manager's location manager only while the screen is resumed; its
     * callback does nothing with the location.
     */
    private LocationListener mLocListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_memory_place);
        
        // Precondition: the launching intent carries a PlaceInfo under "trans_info_key", and
        // everything below dereferences it.
        mPlaceInfo = getIntent().getParcelableExtra("trans_info_key");
        
        /***************************************************************
         * 地图初始化
         **************************************************************/
        FindCarApplication appInstance = (FindCarApplication)getApplication();
        // The application-wide map manager is created and started before initMapActivity binds
        // this activity to it.
        appInstance.createManager();
        appInstance.mBaiDuMapManager.start();
        super.initMapActivity(appInstance.mBaiDuMapManager);
        
        /***************************************************************
         * UI组件
         **************************************************************/
        mTitleText = (TextView)findViewById(R.id.show_place_txt_title);
        mBtnBack = (Button)findViewById(R.id.show_place_btn_back);
        mBtnRealView = (Button)findViewById(R.id.show_place_btn_real);
        mMapView = (MapView)findViewById(R.id.show_place_map_view);
        
        mBtnBack.setOnClickListener(this);
        mBtnRealView.setOnClickListener(this);
        
        /***************************************************************
         * 设置标题
         **************************************************************/
        mTitleText.setText(mPlaceInfo.mPlaceAliasName);

        /***************************************************************
         * 设置地图
         **************************************************************/
        mMapView.setBuiltInZoomControls(false);
        mMapView.setDrawOverlayWhenZooming(true);

        mMapController = mMapView.getController();

        mLocListener = new LocationListener()
        {
            public void onLocationChanged(Location location)
            {
                
            }
        };
        
        // A stored scale of -1 means no zoom was saved yet, so the map opens at its closest zoom;
        // any other value is reused as the zoom level.
        if( mPlaceInfo.mMapScale == -1 )
        {
            mMapController.setZoom(mMapView.getMaxZoomLevel());
        }
        else
        {
            mMapController.setZoom(mPlaceInfo.mMapScale);
        }
        
        /***************************************************************
         * 设置需要显示的地点位置图标
         **************************************************************/
        Drawable makers = getResources().getDrawable(R.drawable.pin_red);
        // GeoPoint takes latitude and longitude in millionths of a degree, the form PlaceInfo
        // stores them in.
        GeoPoint curPos = new GeoPoint(mPlaceInfo.mLatitudeE6, mPlaceInfo.mLongitudeE6);
        // An accuracy of 0 is below the overlay's 5-metre threshold, so only the pin is drawn,
        // with no accuracy circle.
        mShowPlace = new SingleOverLayImage(makers, curPos, 0.0F);
        mMapView.getOverlays().add(mShowPlace);
        mMapController.animateTo(curPos);

        /***************************************************************
         * 设置定位方式
         **************************************************************/
        mLocOverlay = new MyLocationOverlay(this, mMapView);
        // Added after the pin, so the own-location overlay is drawn over it.
        mMapView.getOverlays().add(mLocOverlay);
    }

    @Override
    protected void onResume()
    {
        FindCarApplication appInstance = (FindCarApplication)getApplication();
        // Pairs with removeUpdates in onPause, so the listener is registered only while the screen
        // is in front.
        appInstance.mBaiDuMapManager.getLocationManager().requestLocationUpdates(mLocListener);
        
        mLocOverlay.enableMyLocation();
        
        appInstance.mBaiDuMapManager.start();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        FindCarApplication appInstance = (FindCarApplication)getApplication();
        appInstance.mBaiDuMapManager.getLocationManager().removeUpdates(mLocListener);
        
        mLocOverlay.disableMyLocation();
        
        // The shared manager is stopped while paused, and onResume starts it again.
        appInstance.mBaiDuMapManager.stop();
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.show_place_btn_back: //后退键
                onBackPressed();
                break;
                
            case R.id.show_place_btn_real: //实景显示
            {
                // The zoom is saved to storage and also copied into mPlaceInfo. FindMyCar
                // therefore receives the level the user left the map at, e.g. 15 if they zoomed in
                // from a stored 12.
                Utilities.updateMapScale(this, mPlaceInfo.mId, mMapView.getZoomLevel());
                mPlaceInfo.mMapScale = mMapView.getZoomLevel();
                
                Intent myIntent = new Intent(this, FindMyCar.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("trans_info_key", mPlaceInfo);
                myIntent.putExtras(bundle);
                
                startActivity(myIntent);
                // Finishing means FindMyCar replaces this screen rather than stacking on top of
                // it.
                finish();
            }    
                break;

            default:
                break;
        }
    }
    
    /***************************************************************************
     * 功    能:捕捉后退键,保存地图缩放级别并跳转到地点列表 
     ***************************************************************************/
    @Override
    public void onBackPressed()
    {
        // Persists the zoom the same way as the real-view button, then always opens the place list
        // rather than returning to the screen that launched this one.
        Utilities.updateMapScale(this, mPlaceInfo.mId, mMapView.getZoomLevel());
        FindMyCar.sAutoMapPlaceId = -2;

        Intent listIntent = new Intent(this, GoToPlaceList.class);
        startActivity(listIntent);
        finish();
    }

    @Override
    protected boolean isRouteDisplayed()
    {
        // No route is drawn on this map.
        return false;
    }
}
