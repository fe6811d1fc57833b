/*
 * Sorts a list of AdPosition in place so that higher getOrder() values come first.
 */
package com.bravero.ymctoc.utility;

import com.bravero.ymctoc.net.model.AdPosition;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ComparatorUtils
{
    public static void sortAdPositions(List<AdPosition> adPositions)
    {
        //降序排列
        Collections.sort(adPositions, new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                return compareOrderDescending((AdPosition) o1, (AdPosition) o2);
            }

            public int compareOrderDescending(AdPosition adPosition1, AdPosition adPosition2)
            {
                // Example: orders 1, 3, 2 are sorted to 3, 2, 1.
                return adPosition2.getOrder() - adPosition1.getOrder();
            }
        });
    }
}
