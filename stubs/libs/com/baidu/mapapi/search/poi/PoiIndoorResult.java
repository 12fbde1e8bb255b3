// Stand-in for the Baidu map SDK (com.baidu.mapapi): a result type of the search listener that the stand-in never sends.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
