/*
 * Supplies region data for pickers and address forms. A lazily created singleton reads a province
 * table from an XML resource into a key-sorted map, which backs completeProvince and the parent id
 * 0 case of findAreaById; the other finders search an Areas list held by the same instance.
 * requestAreaList fetches the full region tree once and keeps it in a static field. Before handing
 * the tree on, it prepends a whole-country entry and a "全"-named copy of each parent to its child
 * list. The other request methods post one command each and hand parsing to AreaCallback or
 * LinkedAreaCallback.
 */
package com.bravero.ymctoc.liequnet.api;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.YmApp;
import com.bravero.ymctoc.liequnet.BaseRequestParams;
import com.bravero.ymctoc.liequnet.HttpApiBase;
import com.bravero.ymctoc.liequnet.callback.AreaCallback;
import com.bravero.ymctoc.liequnet.callback.LinkedAreaCallback;
import com.bravero.ymctoc.net.http.response.AreaResult;
import com.bravero.ymctoc.net.http.response.LinkedAreaResult;
import com.bravero.ymctoc.net.model.Areas;
import com.bravero.ymctoc.net.model.YMCtoCArea;
import com.bravero.ymctoc.utility.StorageUtils;
import com.bravero.ymctoc.utility.modal.YmLocationInfo;
import com.bravero.ymsdk.net.callback.ResponseCallbackImpl;
import com.bravero.ymsdk.net.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AreaApis extends HttpApiBase {

    private Areas areas;
    /**
     * Maps province id to name, sorted by id string. It is filled once in the constructor and
     * returned by getProvinces as this same map, not as a copy.
     */
    private Map< String, String > provinces;
	private static AreaApis instance = null;
    /**
     * Holds the last area tree, with its full options already inserted. It is volatile so that a
     * value stored by one thread is visible to requestAreaList on another.
     */
    private static volatile AreaResult cachedAreaResult;

	private AreaApis() {
        loadProvinces();
	}

	/**
	 * Created on first use; the constructor parses the XML, so the first call to getProvinces or a
	 * finder does that work on the calling thread.
	 */
	private static AreaApis getInstance() {
		if (instance == null) {
			instance = new AreaApis();
		}
		return instance;
	}

	private static AreaCallback createAreaCallback( ResponseCallbackImpl callback,RequestParams pars ) {
		return new AreaCallback( pars, callback );
	}

	/**
	 * Builds the "全" entry for a parent. Display name, name, parent name and level are copied only
	 * when the name is non-empty, and coordinates are always copied; id and sub-areas are not set
	 * here. For a parent named X with setAllDisplayName true, displayName becomes "全X" while name
	 * stays X.
	 */
	private static YMCtoCArea copyArea( YMCtoCArea src , boolean setAllDisplayName ) {
		YMCtoCArea out = null;
		if( src != null ) {
			out = new YMCtoCArea();
			String rawName = src.getName();
			if( !TextUtils.isEmpty( rawName ) ) {
				if( setAllDisplayName ) {
					out.setDisplayName("全" + rawName);
				} else {
					out.setDisplayName( rawName );
				}
				out.setName( rawName );
				out.setParentName( src.getParentName() );
				out.setLevel(src.getLevel());
			}
            out.setLatitude( src.getLatitude() );
            out.setLongitude( src.getLongitude() );

		}
		return out;
	}

	/**
	 * For each area with children, this inserts its "全" copy at index 0 of the child list, then
	 * does the same one level down through addFullOption. So the top list and its children gain
	 * such entries, but deeper levels do not. Running it twice on the same tree inserts the
	 * entries again.
	 */
	private static void addFullOptionRecursive( List<YMCtoCArea> areas ) {
		for( YMCtoCArea area : areas ) {
			if( area != null ) {
				List<YMCtoCArea> subList = area.getSubAreaList();
				if( subList != null && !subList.isEmpty() ) {
					YMCtoCArea allOption = copyArea( area, true );
					if( allOption != null ) {
						subList.add( 0, allOption );
					}
					addFullOption( subList );
				}
			}
		}
	}

    private static LinkedAreaCallback createLinkedAreaCallback(ResponseCallbackImpl callback ,RequestParams pars ) {
        return new LinkedAreaCallback( pars, callback );
    }

    /**
     * Pairs each entry element's key attribute with the next text event and then clears the key,
     * so whitespace text between entries is ignored. A parse error is printed and leaves the map
     * with whatever was read before it; the parser is closed in either case.
     */
    private void loadProvinces(){
        XmlResourceParser parser = null;
        Resources res = YmApp.getInstance().getResources();
        parser = res.getXml( R.xml.provinces );
        provinces = new TreeMap<String, String>();
        String key = null;
        try {
            while( parser.getEventType() != XmlPullParser.END_DOCUMENT ) {
                if( parser.getEventType() == XmlPullParser.START_TAG ) {
                    if( parser.getName().equals( "entry" ) ) {
                        key = parser.getAttributeValue( null, "key" );
                    }
                }
                if( parser.getEventType() == XmlPullParser.TEXT ) {
                    String value = parser.getText();
                    if( key != null && value != null ) {
                        provinces.put( key, value );
                    }
                    key = null;
                }
                parser.next();
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        } catch ( XmlPullParserException e ) {
            e.printStackTrace();
        }
        parser.close();
    }

	private static void addFullOption( List<YMCtoCArea> areas ){
		for( YMCtoCArea area : areas ) {
			if( area != null ) {
				List<YMCtoCArea> subList = area.getSubAreaList();
				if( subList != null && !subList.isEmpty() ) {
					YMCtoCArea allOption = copyArea( area, true );
					if( allOption != null ) {
						subList.add( 0, allOption );
					}
				}
			}
		}
	}

    /**
     * Finds the one province whose name begins with str and has no later occurrence of it
     * (lastIndexOf returns 0). A prefix matching exactly one name yields that province; if it
     * matches two names, the count is 2 and null is returned. str must not be null; a blank one
     * reaches the assert and otherwise yields null.
     */
    public static YMCtoCArea completeProvince(String str){
        YMCtoCArea provinceArea = null;
        int cnt = 0;
        str = str.trim();
        if (TextUtils.isEmpty(str)) {
            assert false;
        } else {
            Map.Entry<String, String> provinceEntryCache = null;
            for(Map.Entry<String, String> provinceEntry : getProvinces().entrySet()){
                int offset = provinceEntry.getValue().lastIndexOf(str);
                if ((offset == 0) ) {
                    cnt++;
                    provinceEntryCache = provinceEntry;
                } else {
                    continue;
                }
            }

            if (cnt == 1) {
                provinceArea = new YMCtoCArea();
                provinceArea.name = provinceEntryCache.getValue();
                provinceArea.id = provinceEntryCache.getKey();
                // Municipalities map to their first city-level id
                switch (Integer.valueOf(provinceArea.id)) {
                    case 110000:
                        provinceArea.id = "110100";
                        break;
                    case 120000:
                        provinceArea.id = "120100";
                        break;
                    case 310000:
                        provinceArea.id = "310100";
                        break;
                    case 500000:
                        provinceArea.id = "500100";
                        break;
                    default:
                        break;
                }
            }
        }
        return provinceArea;
    }

	/**
	 * Changes the given list in place: index 0 gets the whole-country entry, then
	 * addFullOptionRecursive also visits that new entry, giving it a "全" copy only if it has
	 * children. A null or empty list is left as it is.
	 */
	public static void constructFullAreaList(List<YMCtoCArea> areaList) {
		if( areaList != null && !areaList.isEmpty() ) {
			YMCtoCArea allArea = YmLocationInfo.constructFullCountry();
			areaList.add( 0, allArea );
			addFullOptionRecursive( areaList );
		}
	}

	/**
	 * Parent id 0 returns every province from the XML map, in key order, as new YMCtoCArea
	 * objects. Any other id filters the shared area list by exact parentId, or gives an empty list
	 * when that list is missing. A null parentId returns the shared Areas object itself rather
	 * than a new one.
	 */
	public static Areas findAreaById( String parentId ) {
		Areas results = AreaApis.getAreas();
		if( parentId != null ) {
			ArrayList<YMCtoCArea> areas = new ArrayList<YMCtoCArea>();
			if( parentId.equals("0") ){
				for( Iterator iterator = getProvinces().entrySet().iterator() ; iterator.hasNext(); ){
					Map.Entry entry = ( Map.Entry )iterator.next();
					YMCtoCArea area = new YMCtoCArea();
					area.id = (String)entry.getKey();
					area.name = (String)entry.getValue();
					areas.add(area);
				}
			} else if( results != null && results.areas != null ) {
				assert results.areas != null;
				for( YMCtoCArea area : results.areas ) {
					if( area.parentId.equals( parentId ) ) {
						areas.add( area );
					}
				}
			}
			results = new Areas();
			results.areas = areas;
		}
		return results;
	}

    /**
     * Substring match in list order, so a short name returns the first area that contains it,
     * which may not be the exact one. Each area's name must be non-null.
     */
    public static YMCtoCArea findAreaIdByName( String name ) {
        Areas results = AreaApis.getAreas();
        if( results != null && results.areas != null) {
            for( YMCtoCArea area : results.areas ) {
                if(area.name.contains( name ) ) {
                    return area;
                }
            }
        }
        return null;
    }

    /**
     * Exact id match; returns null when no area matches or the shared list is missing.
     */
    public static String findAreaNameByid( String id ) {
        Areas results = AreaApis.getAreas();
        if( results != null && results.areas != null) {
            for( YMCtoCArea area : results.areas ) {
                if(area.id.equals( id ) ) {
                    return area.name;
                }
            }
        }
        return null;
    }

	public static Areas getAreas() {
		AreaApis api = AreaApis.getInstance();
		return api.areas;
	}

    public static Map<String, String> getProvinces() {
        AreaApis api = AreaApis.getInstance();
        return api.provinces;
    }

	public static void requestAreaList(final ResponseCallbackImpl<AreaResult> callback) {
        // Served synchronously from the static cache, so later calls make no request and get no
        // onCacheLoaded. A null callback skips the cache and goes to the request path.
        if (cachedAreaResult != null && callback != null) {
            callback.onSuccess(cachedAreaResult);
        } else {
            final BaseRequestParams pars = new BaseRequestParams("get_area_info");
            post(getBaseUrl(), pars, new ResponseCallbackImpl<AreaResult>() {
                @Override
                public Object getContextOrFragment() {
                    return callback.getContextOrFragment();
                }

                @Override
                public void onFailed(Throwable t, int errorNo) {
                    if (callback != null) {
                        callback.onFailed(t, errorNo);
                    }
                }

                @Override
                public String getCacheFileName() {
                    return StorageUtils.getHttpCacheName(pars);
                }

                public void onCacheLoaded(AreaResult data, long updatedTime) {
                    handleCachedResult(data, updatedTime);
                }

                public void onSuccess(AreaResult data) {
                    handleResult(data);
                }

                // Inserts the full options before storing, so both the cached tree and what the
                // caller receives include them. The result is cached only when a callback exists.
                public void handleResult(AreaResult data) {
                    if (callback != null) {
                        constructFullAreaList(data.getAreaList());
                        cachedAreaResult = data;
                        callback.onSuccess(data);
                    }
                }

                // Disk-cached data is stored with the full options, and only when it succeeded.
                public void handleCachedResult(AreaResult data, long updatedTime) {
                    if (callback != null) {
                        // The caller first gets the disk data through onCacheLoaded. If it
                        // succeeded, the same object comes again through onSuccess after the
                        // options are inserted. Because the list is changed in place, data held
                        // from onCacheLoaded changes too.
                        callback.onCacheLoaded(data, updatedTime);
                    }

                    if (data != null && data.isSucceeded()) {
                        constructFullAreaList(data.getAreaList());
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                        cachedAreaResult = data;
                    }
                }
            });
        }
	}

	/**
	 * provinceId is sent under province_name, while requestCityForAddress sends its argument as
	 * province_id.
	 */
	public static void requestCity( String provinceId , ResponseCallbackImpl<AreaResult> callback ) {
		BaseRequestParams pars = new BaseRequestParams( "get_city" );
		pars.put( "province_name", provinceId );
		post( getBaseUrl(), pars, AreaApis.createAreaCallback( callback, pars ) );
	}

    public static void requestCityForAddress( String provinceId , ResponseCallbackImpl<AreaResult> callback ) {
        BaseRequestParams pars = new BaseRequestParams( "get_city_for_address" );
        pars.put( "province_id", provinceId );
        post( getBaseUrl(), pars, AreaApis.createAreaCallback( callback, pars ) );
    }

	/**
	 * cityId is sent as city_name, whereas requestDistrictForAddress uses city_id.
	 */
	public static void requestDistrict( String cityId , ResponseCallbackImpl<AreaResult> callback ) {
		BaseRequestParams pars = new BaseRequestParams( "get_district" );
		pars.put( "city_name", cityId );
		post( getBaseUrl(), pars, AreaApis.createAreaCallback( callback , pars ) );
	}

    public static void requestDistrictForAddress( String cityId , ResponseCallbackImpl<AreaResult> callback ) {
        BaseRequestParams pars = new BaseRequestParams( "get_district_for_address" );
        pars.put( "city_id", cityId );
        post( getBaseUrl(), pars, AreaApis.createAreaCallback( callback, pars ));
    }

	public static void requestProvince(ResponseCallbackImpl<AreaResult> callback) {
		BaseRequestParams pars = new BaseRequestParams("get_province");
		post(getBaseUrl(), pars, AreaApis.createAreaCallback( callback, pars ));
	}

    public static void requestProvinceForAddress( ResponseCallbackImpl<AreaResult> callback ){
        BaseRequestParams params = new BaseRequestParams("get_province_for_address");
        post(getBaseUrl(), params, AreaApis.createAreaCallback( callback, params ));
    }

    public static void requestLinkedProvince( ResponseCallbackImpl<LinkedAreaResult> callback ){
        BaseRequestParams params = new BaseRequestParams( "get_linked_province" );
        post( getBaseUrl(), params, AreaApis.createLinkedAreaCallback( callback, params ) );
    }

    public static void requestLinkedProvinceForAddress( ResponseCallbackImpl<LinkedAreaResult> callback ){
        BaseRequestParams params = new BaseRequestParams( "get_linked_province_for_address" );
        post( getBaseUrl(), params, AreaApis.createLinkedAreaCallback( callback, params ) );
    }

    /**
     * Looks for areaCity's districts by name in two passes. The first pass searches the top-level
     * entries, and the last same-named entry with children wins. Failing that, the second pass
     * searches inside each top-level entry's children: a matching city with districts replaces the
     * result, and one without districts is itself added, displayed as "全" plus its name. The
     * result is a new list holding the same area objects; null comes back when areaCity or its
     * name is missing.
     */
    public static List<YMCtoCArea> getDistrictsByCityArea( List<YMCtoCArea> dataWithDistricts , YMCtoCArea areaCity ){
        if( areaCity == null || TextUtils.isEmpty( areaCity.getName() ) ){
            return null;
        }
        List<YMCtoCArea> districtsOut = null;
        for( YMCtoCArea districtHost : dataWithDistricts ){
            if( !TextUtils.isEmpty( districtHost.getName() )
                    && districtHost.getName().equals( areaCity.getName() ) ) {
                if( districtHost.getSubAreaList() != null && !districtHost.getSubAreaList().isEmpty() ){
                    districtsOut = districtHost.getSubAreaList();
                }
            }
        }
        if( districtsOut == null ){
            districtsOut = new ArrayList<YMCtoCArea>();
            for( YMCtoCArea city : dataWithDistricts ){
                List<YMCtoCArea> allCities = city.getSubAreaList();
                if( allCities != null && !allCities.isEmpty() ){
                    List<YMCtoCArea> allDistricts = null;
                    for( YMCtoCArea cityHost : allCities ){
                        if( !TextUtils.isEmpty( cityHost.getName() ) ){
                            if( cityHost.getName().equals( areaCity.getName() ) ){
                                List<YMCtoCArea> districtsFromHost = cityHost.getSubAreaList();
                                if( districtsFromHost == null || districtsFromHost.isEmpty() ){
                                    // This changes the display name on the shared input object,
                                    // not on a copy.
                                    cityHost.setDisplayName( "全" + cityHost.getName() );
                                    districtsOut.add( cityHost );
                                } else{
                                    allDistricts = cityHost.getSubAreaList();
                                }
                                break;
                            }
                        }
                    }
                    if( allDistricts != null ){
                        // Replaces rather than extends, so a district-less city added for an
                        // earlier top-level entry is dropped when a later entry yields districts.
                        districtsOut = allDistricts;
                    }
                }
            }
        }
        List<YMCtoCArea> districts = null;
        if( districtsOut != null ){
            // Copying keeps callers who change the returned list from altering the source sub-area
            // lists.
            districts = new ArrayList<YMCtoCArea>( districtsOut );
        }
        return districts;
    }

}
