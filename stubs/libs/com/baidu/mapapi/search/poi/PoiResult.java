// Stand-in for the Baidu map SDK (com.baidu.mapapi): one page of a place search, with its page number; null places
// when none was found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
    private final List<PoiInfo> allPoi;
    private final int currentPageNum;

    PoiResult(List<PoiInfo> allPoi, int currentPageNum) {
        this.allPoi = allPoi;
        this.currentPageNum = currentPageNum;
    }

    public int getCurrentPageNum() {
        return currentPageNum;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
