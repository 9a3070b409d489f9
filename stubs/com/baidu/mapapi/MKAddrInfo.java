// Stand-in for the map SDK, which no registry serves: only the members this app calls.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKAddrInfo {
	public String strAddr;
	public ArrayList<MKPoiInfo> poiList;
}
