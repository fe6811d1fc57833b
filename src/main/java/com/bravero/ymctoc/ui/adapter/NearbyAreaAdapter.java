/*
 * Lays out a list of areas as ListView rows that alternate between three and two names per row,
 * for a nearby screen. The constructor builds the whole AreaRow list once from the given areas;
 * getView then inflates a three-column or two-column row layout to match each AreaRow and hides
 * the name slots that have no area. Rows are never rebuilt later, so changes to the areas list
 * after construction are not shown.
 */
package com.bravero.ymctoc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.YMCtoCArea;

import java.util.ArrayList;

public class NearbyAreaAdapter extends BaseAdapter {
    /**
     * One list row; columnCount picks the layout, and unused area slots are null.
     */
    class AreaRow {
        public int columnCount = 3;
        public YMCtoCArea area1;
        public YMCtoCArea area2;
        public YMCtoCArea area3;

        public AreaRow(int columnCount, YMCtoCArea area1, YMCtoCArea area2, YMCtoCArea area3){
            this.columnCount = columnCount;
            this.area1 = area1;
            this.area2 = area2;
            this.area3 = area3;
        }
    }

    /**
     * The three-column holder sets areaText3 and the two-column holder leaves it null, which
     * getView uses to tell the two layouts apart.
     */
    class AreaViewHolder{
        TextView areaText1;
        TextView areaText2;
        TextView areaText3;
    }

    private ArrayList<YMCtoCArea> areas;
    private ArrayList<AreaRow> rows = new ArrayList<AreaRow>();

    private Context context;

    public static final int AREA_PROVINCE = 0;
    public static final int AREA_CITY = 1;
    public static final int AREA_DISTRICT = 2;

    /**
     * Stored from the constructor; the rows and views here do not depend on it.
     */
    public int AreaType = AREA_PROVINCE;

    public NearbyAreaAdapter(Context context, ArrayList<YMCtoCArea> areas, int areaType){
        this.AreaType = areaType;
        this.areas = areas;
        // Rows are built before context is set; buildRows does not use context, so this order
        // works.
        buildRows();
        this.context = context;
    }

    // 每 5 个地区拆成一行 3 列和一行 2 列
    private void buildRows(){
        // Runs size/5 + 1 times: every full block of five gives a 3-name row and a 2-name row, and
        // the last pass handles the remainder of 0 to 4. For 12 areas that is two full blocks (4
        // rows) plus one 3-column row holding areas 10 and 11, 5 rows in all; an empty list adds
        // no row, and a null list throws.
        for(int i = 0; i < areas.size()/5 + 1; i++){
            if(i == areas.size()/5){
                // A remainder of 4 is split into a full 3-name row and a 2-column row holding just
                // one name.
                if(areas.size() - i*5 > 3){
                    AreaRow row1 = new AreaRow(3, areas.get(i*5+0), areas.get(i*5+1),areas.get(i*5+2));
                    AreaRow row2 = new AreaRow(2, areas.get(i*5+3), null,null);

                    rows.add(row1);
                    rows.add(row2);
                }else if(areas.size() - i*5 > 0){
                    AreaRow row1;

                    if(areas.size() - i*5 == 3){
                        row1 = new AreaRow(3, areas.get(i*5+0), areas.get(i*5+1),areas.get(i*5+2));
                    }else if(areas.size() - i*5 == 2){
                        row1 = new AreaRow(3, areas.get(i*5+0), areas.get(i*5+1), null);
                    }else if(areas.size() - i*5 == 1){
                        row1 = new AreaRow(3, areas.get(i*5+0), null, null);
                    }else{
                        row1 = new AreaRow(3, null, null, null);
                    }

                    rows.add(row1);
                }
            }else{
                // Full block: areas i*5 to i*5+2 in the first row and i*5+3 to i*5+4 in the
                // second.
                AreaRow row1 = new AreaRow(3, areas.get(i*5+0), areas.get(i*5+1),areas.get(i*5+2));
                AreaRow row2 = new AreaRow(2, areas.get(i*5+3), areas.get(i*5+4),null);

                rows.add(row1);
                rows.add(row2);
            }
        }

    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AreaRow row = rows.get(position);
        AreaViewHolder areaViewHolder  = new AreaViewHolder();
        if(row.columnCount == 2){
            // No separate view types are declared, so a recycled view may have either layout; one
            // whose holder has areaText3 came from the three-column layout and is replaced.
            if(convertView == null || ((AreaViewHolder)convertView.getTag()).areaText3 != null){
                areaViewHolder = new AreaViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.nearby_area_item_2col, null,false);
                areaViewHolder.areaText1 = (TextView)convertView.findViewById(R.id.area1);
                areaViewHolder.areaText2 = (TextView)convertView.findViewById(R.id.area2);
                convertView.setTag(areaViewHolder);
            }else{
                areaViewHolder  = (AreaViewHolder)convertView.getTag();
            }

            // area1 is set in every row buildRows creates, so the first slot is always filled.
            areaViewHolder.areaText1.setText(row.area1.name);

            if(row.area2 == null){
                // GONE here and VISIBLE in the other branch keep a recycled row from showing a
                // slot hidden for an earlier row.
                areaViewHolder.areaText2.setVisibility(View.GONE);
            }else{
                areaViewHolder.areaText2.setVisibility(View.VISIBLE);
                areaViewHolder.areaText2.setText(row.area2.name);
            }
        }else{
            // A recycled view without areaText3 is a two-column row and cannot show three names,
            // so a three-column row is inflated instead.
            if(convertView == null || ((AreaViewHolder)convertView.getTag()).areaText3 == null){
                areaViewHolder = new AreaViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.nearby_area_item_3col, null,false);
                areaViewHolder.areaText1 = (TextView)convertView.findViewById(R.id.area1);
                areaViewHolder.areaText2 = (TextView)convertView.findViewById(R.id.area2);
                areaViewHolder.areaText3 = (TextView)convertView.findViewById(R.id.area3);
                convertView.setTag(areaViewHolder);
            }else{
                areaViewHolder  = (AreaViewHolder)convertView.getTag();
            }

            areaViewHolder.areaText1.setText(row.area1.name);
            if(row.area2 == null){
                areaViewHolder.areaText2.setVisibility(View.GONE);
            }else{
                areaViewHolder.areaText2.setVisibility(View.VISIBLE);
                areaViewHolder.areaText2.setText(row.area2.name);
            }

            // The third slot is hidden for a short last row, such as the row for areas 10 and 11
            // in the 12-area case.
            if(row.area3 == null){
                areaViewHolder.areaText3.setVisibility(View.GONE);
            }else{
                areaViewHolder.areaText3.setVisibility(View.VISIBLE);
                areaViewHolder.areaText3.setText(row.area3.name);
            }
        }

        return convertView;
    }
}
