/*
 * Displays a single photo taken by CameraActivity by decoding the image file at the given path
 * into a bitmap for an ImageView. newInstance is the intended way to create it. The view is
 * inflated in onCreateView and filled in onActivityCreated, after the @From field has been
 * injected.
 */
package com.bravero.ymctoc.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.ui.activity.CameraActivity;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;

/**
 * 摄像头拍照返回的界面显示
 */
public class CameraPicImageViewFragment extends Fragment{

    @From(R.id.image_item_id)
    private ImageView imageView;

    private CameraActivity.CameraPicInfo picInfo;

    public static CameraPicImageViewFragment newInstance(CameraActivity.CameraPicInfo info) {
        CameraPicImageViewFragment fragment = new CameraPicImageViewFragment();
        // Only newInstance sets picInfo; the path is also kept in the arguments so that it survives recreation.
        fragment.picInfo = info;
        Bundle args = new Bundle();
        args.putString("path", info.path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_image_item_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Injector.inject(this);

        // picInfo is null after the system recreates the fragment, so in that case the path is
        // read from the arguments.
        String path = picInfo != null ? picInfo.path : getArguments().getString("path");
        // If the file cannot be decoded, the bitmap is null and the ImageView is left empty.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        imageView.setImageBitmap(bitmap);
    }
}
