/*
 * Pairs a Permute, held under the name permuteProduct, with a list of PermuteTalk entries; both
 * are plain public fields without getters.
 */
package com.bravero.ymctoc.net.http.response;

import com.bravero.ymctoc.net.model.Permute;
import com.bravero.ymctoc.net.model.PermuteTalk;

import java.util.ArrayList;

public class PermuteTalkResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public Permute permuteProduct;
    public ArrayList<PermuteTalk> permuteTalks;
}
