/*
 * A full-screen popup that offers camera, gallery and cancel choices for adding a picture. The
 * caller supplies the camera and gallery click listeners. Only cancel dismisses the window here,
 * so those listeners must dismiss it themselves if the popup should close.
 */
package com.bravero.ymctoc.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;

public class PublicPopupWindow extends PopupWindow {

    private TextView cameraButton;
    private TextView galleryButton;
    private TextView cancelButton;
    private View contentView;

    public PublicPopupWindow(Context context, View.OnClickListener cameraClickListener,
            View.OnClickListener albumClickListener) {

        // Inflated with no parent, so the window size comes from the setWidth and setHeight calls
        // below rather than from the layout root.
        contentView = LayoutInflater.from(context).inflate(R.layout.add_product_pic_pop, null);

        cameraButton = (TextView) contentView.findViewById(R.id.to_camera);
        cameraButton.setClickable(true);
        galleryButton = (TextView) contentView.findViewById(R.id.to_gallery);
        galleryButton.setClickable(true);

        cameraButton.setOnClickListener(cameraClickListener);
        galleryButton.setOnClickListener(albumClickListener);

        cancelButton = (TextView) contentView.findViewById(R.id.to_cancle);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                PublicPopupWindow.this.dismiss();
            }
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key input, such as the back key, while it is shown.
        setFocusable(true);
        // ARGB 0xB0000000 is black at alpha 176 of 255, about 69% opaque, which dims the screen
        // behind the choices.
        ColorDrawable colors = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(colors);
    }

}
