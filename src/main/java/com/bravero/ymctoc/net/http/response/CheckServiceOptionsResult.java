/*
 * Adds two option lists to the envelope: baseOptions holds ProductAttr and qualityOptions holds
 * CheckServiceAttribute. The lists have different element types and are read separately.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.CheckServiceAttribute;
import com.bravero.ymctoc.net.model.ProductAttr;

import java.util.ArrayList;

public class CheckServiceOptionsResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public ArrayList<ProductAttr> baseOptions;
    public ArrayList<CheckServiceAttribute> qualityOptions;

    public ArrayList<ProductAttr> getBaseOptions() {
        return baseOptions;
    }

    public ArrayList<CheckServiceAttribute> getQualityOptions() {
        return qualityOptions;
    }
}
