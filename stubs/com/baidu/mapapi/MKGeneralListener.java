// Stand-in for the map SDK, which no registry serves: only the members this app calls.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
