/*
 * A horizontal row holding one photo tile per PhotoType, separated by small square spacers.
 * addPhotoItems must run first, because every other method works by scanning the children for
 * UploadCardPhotoItemView instances. A picked photo is routed to the tile whose tag matches its
 * PhotoType, and upload records or server images are matched to tiles by child order.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.net.model.BaseImage;
import com.bravero.ymctoc.ui.activity.AuthVerifiedActivity;
import com.bravero.ymctoc.ui.model.PublicProductPicItem;

import java.util.ArrayList;
import java.util.List;

public class UploadCardPhotoView extends LinearLayout {

    private Context context;

    public UploadCardPhotoView(Context context) {
        super(context);
        init(context);
    }

    public UploadCardPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UploadCardPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    public void addPhotoItems(AuthVerifiedActivity.VerifiedType verifiedType){
        // Clearing first lets the row be rebuilt on repeated calls without duplicating tiles.
        removeAllViews();
        for (UploadCardPhotoItemView.PhotoType photoType : UploadCardPhotoItemView.PhotoType.values()){
            UploadCardPhotoItemView uploadCardPhotoItemView = new UploadCardPhotoItemView(context);
            // Only the first slot gets no leading spacer, so with three types the children run
            // tile, spacer, tile, spacer, tile: five children, three tiles.
            if (photoType == UploadCardPhotoItemView.PhotoType.front) {
                addView(uploadCardPhotoItemView);
            } else {
                int viewSpace = context.getResources().getDimensionPixelSize(R.dimen.px20);
                View spaceView = new View(context);
                spaceView.setLayoutParams(new ViewGroup.LayoutParams(viewSpace, viewSpace));
                addView(spaceView);
                addView(uploadCardPhotoItemView);
            }
            // The tag is what onActivityResult compares against to find the slot that requested a
            // photo.
            uploadCardPhotoItemView.setTag(photoType);
            uploadCardPhotoItemView.showContent(photoType);
            uploadCardPhotoItemView.showDefaultByIsCommit(verifiedType.isCommit());

        }

    }

    /**
     * Spacers are skipped by the instanceof check; the list follows child order, which is the enum
     * order.
     */
    public List<PublicProductPicItem> getAllUploadPhotoInfo(){
        List<PublicProductPicItem> uploadPhotos = new ArrayList<>();
        for (int i= 0;i<getChildCount(); i++){
            View childView = getChildAt(i);
            if (childView instanceof UploadCardPhotoItemView){
                UploadCardPhotoItemView uploadCardPhotoItemView  = (UploadCardPhotoItemView) childView;
                if (uploadCardPhotoItemView.getUploadPhotoInfo()!=null){
                    uploadPhotos.add(uploadCardPhotoItemView.getUploadPhotoInfo());
                }
            }
        }
        return uploadPhotos;
    }


    public void init(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);

    }


    public void onActivityResult(String path, UploadCardPhotoItemView.PhotoType checkPhotoType) {
        for (int i= 0;i<getChildCount(); i++){
            View childView = getChildAt(i);
            if (childView instanceof UploadCardPhotoItemView){
                UploadCardPhotoItemView uploadCardPhotoItemView  = (UploadCardPhotoItemView) childView;
                // Enum constants are compared by identity; with one tile per type, at most one
                // tile receives the path.
                if ((UploadCardPhotoItemView.PhotoType)uploadCardPhotoItemView.getTag() == checkPhotoType){
                    uploadCardPhotoItemView.onGetPhoto(path);
                   Log.e(UploadCardPhotoView.class.getSimpleName(),"checkPath="+path);
                }
            }
        }
    }


    /**
     * Assigns the i-th image to the i-th tile in child order. More images than tiles throws
     * IndexOutOfBoundsException; fewer leave the remaining tiles unchanged.
     */
    public void showRequestImages(ArrayList<BaseImage> baseImages) {
        List<UploadCardPhotoItemView> itemViews = new ArrayList<>();
        for (int i= 0;i<getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof UploadCardPhotoItemView) {
                UploadCardPhotoItemView uploadCardPhotoItemView = (UploadCardPhotoItemView) childView;
                itemViews.add(uploadCardPhotoItemView);
            }
        }
        for (int i= 0;i<baseImages.size(); i++){
            itemViews.get(i).showRequestImage(baseImages.get(i));
        }
    }
}
