/*
 * Lets the user pick up to eight local images from the device media store and returns them to the
 * calling screen. A background AsyncTask runs loadPics, which groups the query rows by parent
 * directory into folderPicsMap and folderList, marks images already present in the incoming
 * transferPics as selected, sorts each folder by date and moves a camera folder to the front.
 * onPostExecute then shows either that camera folder's grid or the folder list. viewMode tracks
 * which screen is visible and drives back and title-bar navigation. Grid taps update
 * selectedPicInfos and remainPicCount, and the complete button merges the selection with
 * transferPics into resultPics, reads EXIF rotation for large picks on a worker thread, and posts
 * to resultHandler to finish with the result.
 */
package com.bravero.ymctoc.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravero.ymctoc.R;
import com.bravero.ymctoc.thread.WorkingThreadPool;
import com.bravero.ymctoc.ui.adapter.AlbumAdapter;
import com.bravero.ymctoc.ui.adapter.AlbumItemAdapter;
import com.bravero.ymctoc.ui.event.NoDoubleClickListener;
import com.bravero.ymctoc.ui.model.PicFileInfo;
import com.bravero.ymctoc.ui.model.PublicProductPicItem;
import com.bravero.ymctoc.ui.widget.YmTitleBar;
import com.bravero.ymctoc.utility.FileSortHelper;
import com.bravero.ymsdk.utility.YmToastUtils;
import com.bravero.ymsdk.utility.inject.From;
import com.bravero.ymsdk.utility.inject.Injector;
import com.bravero.ymsdk.widget.image.ImageHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extras key for the number of free slots; it is read from the launching extras and also
     * written to the saved state.
     */
    public static final String REMAIN_PIC_COUNTKEY = "REMAIN_PIC_COUNT";
    public static final String IS_FROM_TOPIC = "is_from_topic";
    @From(R.id.ablum_gridview_id)
    private GridView picGridView;
    @From(R.id.album_gallery_listview)
    private ListView galleryListView;
    @From(R.id.album_pic_layout)
    private LinearLayout picLayout;
    @From(R.id.album_gallery_layout)
    private LinearLayout galleryLayout;
    @From(R.id.select_complete_btn)
    private TextView selectCompleteBtn;
    @From(R.id.ablum_gridview_title)
    private YmTitleBar gridTitleBar;
    @From(R.id.ablum_gallery_title)
    private YmTitleBar galleryTitleBar;
    /**
     * Maps each parent directory path to its images. It is filled on the background thread by
     * loadPics and used on the UI thread only from onPostExecute onward.
     */
    private Map<String, ArrayList<PicFileInfo>> folderPicsMap;
    /**
     * One summary entry per directory. fileSize is reused as the image count, and filePath and
     * dbId point at the folder's first image after sorting. Index 0 holds the camera folder when
     * one was found.
     */
    private List<PicFileInfo> folderList;
    /**
     * Positions in transferPics whose fromWhere is 2. onClick only checks whether the first
     * recorded position is 0.
     */
    private List<Integer> localPicIndexes;
    /**
     * Ticked images in tap order; onClick removes entries as it matches them, so its contents are
     * consumed by a completion.
     */
    private List<PicFileInfo> selectedPicInfos = new ArrayList<>();
    /**
     * Items handed in under the "transfer_pics" extra. The assignment in onCreate replaces this
     * list, with null if the extra is absent.
     */
    private ArrayList<PublicProductPicItem> transferPics = new ArrayList<>();
    private AlbumAdapter folderAdapter;
    private AlbumItemAdapter picAdapter;
    /**
     * Allocated in loadPics with one -1 entry per folder.
     */
    private int[] folderSelectPositions;
    // 0: camera folder pictures, 1: folder list, 2: pictures of a chosen folder
    private int viewMode = 0;
    /**
     * Compared against lowercased paths, so a path such as ".../DCIM/Camera/x.jpg" matches.
     */
    private final String cameraDirPath = "/dcim/camera";
    private boolean hasCameraDir = false;
    /**
     * Slots still free out of eight; the complete button shows 8 minus this value, e.g. 3 free
     * shows 5/8.
     */
    private int remainPicCount = 0;
    private boolean isFromTopic = false;
    /**
     * Rebuilt on every complete click and read by the worker runnable and resultHandler.
     */
    private ArrayList<PublicProductPicItem> resultPics = new ArrayList<>();


    private FileSortHelper fileSortHelper = new FileSortHelper();


    /**
     * Uses the shared thread pool instead of the default serial executor, so the media scan does
     * not wait behind other serial AsyncTasks.
     */
    private void executeTask(AsyncTask<Void, Void, Void> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * The scan runs in doInBackground and only onPostExecute touches views, so adapters and
     * layouts change on the UI thread after the maps are fully built.
     */
    protected AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
            loadPics();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The folder adapter is set in both branches, so the folder list works even when no
            // camera folder exists.
            folderAdapter = new AlbumAdapter(AlbumActivity.this, folderList);
            galleryListView.setAdapter(folderAdapter);
            // With a camera folder, the grid opens on folderList index 0, which loadPics swapped
            // to the camera folder, in mode 0. Otherwise an empty grid is attached and the folder
            // list is shown in mode 1.
            if (hasCameraDir
                    && folderPicsMap != null && folderPicsMap.size() > 0 && folderList != null && folderList.size() > 0) {
                picAdapter = new AlbumItemAdapter(AlbumActivity.this,
                        android.R.id.text1, folderPicsMap.get(folderList.get(0).folderPath));
                picLayout.setVisibility(View.VISIBLE);
                galleryLayout.setVisibility(View.GONE);
                viewMode = 0;
                gridTitleBar.setTitle(folderList.get(0).fileName);
            } else {
                picAdapter = new AlbumItemAdapter(AlbumActivity.this,
                        android.R.id.text1, new ArrayList<PicFileInfo>());
                picLayout.setVisibility(View.GONE);
                galleryLayout.setVisibility(View.VISIBLE);
                viewMode = 1;
            }
            picGridView.setAdapter(picAdapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    };
    /**
     * Created during activity construction on the main thread, so setResult and finish run on the
     * UI thread even though message 0 is sent from the worker pool in onClick.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                // The caller receives resultPics under "selectPics" in the order onClick built it.
                bundle.putSerializable("selectPics", resultPics);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    };

    /**
     * Rebuilds folderPicsMap and folderList from scratch on every call. When the query returns
     * null, both stay empty and hasCameraDir stays false.
     */
    private void loadPics() {
        folderPicsMap = new HashMap<>();
        folderList = new ArrayList<PicFileInfo>();
        File file = null;
        Cursor cursor = queryImages();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                PicFileInfo picFileInfo = new PicFileInfo();


                // Column indices are looked up per row. A missing column yields -1, and that field
                // then keeps its default.
                int idid = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int filesizeid = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                int filepathid = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int filenameid = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int addeddateid = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                int bucketnameid = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int orientationId = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                String folderName = null;
                if (filepathid != -1) {
                    picFileInfo.filePath = cursor.getString(filepathid);
                }
                if (filesizeid != -1) {
                    picFileInfo.fileSize = cursor.getInt(filesizeid);
                }
                if (filenameid != -1) {
                    picFileInfo.fileName = cursor.getString(filenameid);
                }
                if (idid != -1) {
                    picFileInfo.dbId = cursor.getLong(idid);
                }
                if (orientationId != -1) {
                    picFileInfo.orientation = cursor.getInt(orientationId);
                }
                if (bucketnameid != -1) {
                    folderName = cursor.getString(bucketnameid);
                }

                // folderPath is the parent directory, or the bare file name when the path has no
                // parent.
                if (!TextUtils.isEmpty(picFileInfo.filePath)) {

                    file = new File(picFileInfo.filePath);
                    if (file.getParent() != null) {
                        picFileInfo.folderPath = file.getParent();
                    } else {
                        picFileInfo.folderPath = file.getName();
                    }


                }
                // Only existing, non-empty files are listed. The first image seen in a directory
                // creates its folder entry, named by the bucket display name or, failing that, the
                // file name.
                if (file != null && file.exists() && file.length() > 0) {
                    picFileInfo.ModifiedDate = file.lastModified();


                    ArrayList<PicFileInfo> tempPicInfos = null;
                    if (folderPicsMap.containsKey(picFileInfo.folderPath)) {
                        tempPicInfos = folderPicsMap.get(picFileInfo.folderPath);
                    } else {
                        PicFileInfo folderFileInfo = new PicFileInfo();
                        if (folderName != null) {
                            folderFileInfo.fileName = folderName;
                        } else {
                            folderFileInfo.fileName = file.getName();
                        }

                        File parentFile = file.getParentFile();
                        if (parentFile != null) {
                            folderFileInfo.ModifiedDate = parentFile.lastModified();
                        } else {
                            folderFileInfo.ModifiedDate = file.lastModified();
                        }
                        folderFileInfo.folderPath = picFileInfo.folderPath;
                        folderFileInfo.filePath = picFileInfo.filePath;
                        folderFileInfo.dbId = picFileInfo.dbId;
                        folderList.add(folderFileInfo);
                        tempPicInfos = new ArrayList<>();
                        folderPicsMap.put(picFileInfo.folderPath, tempPicInfos);
                    }
                    // The first transferPics item with fromWhere 2, not yet compared and having
                    // the same path marks this image selected. hasCompared stops that item from
                    // matching a second row with the same path.
                    if (transferPics != null && transferPics.size() > 0) {
                        for (int i = 0; i < transferPics.size(); i++) {
                            PublicProductPicItem temPic = transferPics.get(i);
                            if (temPic.fromWhere == 2) {
                                if (localPicIndexes == null)
                                    localPicIndexes = new ArrayList<>();
                                localPicIndexes.add(i);
                            }
                            if (temPic.fromWhere == 2 && !temPic.hasCompared && TextUtils.equals(temPic.path, picFileInfo.filePath)) {
                                picFileInfo.iSelected = true;
                                temPic.hasCompared = true;
                                selectedPicInfos.add(picFileInfo);
                                break;
                            }
                        }
                    }

                    // Every listed image is added to its folder, whether selected or not.
                    tempPicInfos.add(picFileInfo);
                }
            }

            // The cursor is closed here after the loop; queryImages leaves closing to this caller.
            cursor.close();

            int mapSize = folderPicsMap.size();
            folderSelectPositions = new int[mapSize];
            for (int i = 0; i < mapSize; i++) {
                folderSelectPositions[i] = -1;
            }

            Collection<ArrayList<PicFileInfo>> tempPicInfoList = folderPicsMap.values();
            // Sorts each folder's list in place with the date comparator from FileSortHelper.
            fileSortHelper.setSortMethod(FileSortHelper.SortMethod.date);
            for (ArrayList<PicFileInfo> picInfoTempList : tempPicInfoList) {
                Collections.sort(picInfoTempList, fileSortHelper.getComparator());
            }

            // Each map list holds at least the image that created its folder, so get(0) exists.
            // The folder entry takes the count and the first sorted image's path and id.
            int folderLstSize = folderList.size();
            PicFileInfo folderTempFileInfo = null;
            for (int i = 0; i < folderLstSize; i++) {
                folderTempFileInfo = folderList.get(i);
                ArrayList<PicFileInfo> tempPicInfos = folderPicsMap.get(folderTempFileInfo.folderPath);
                PicFileInfo tempPicInfo = tempPicInfos.get(0);
                folderTempFileInfo.fileSize = tempPicInfos.size();
                folderTempFileInfo.filePath = tempPicInfo.filePath;
                folderTempFileInfo.folderPath = tempPicInfo.folderPath;
                folderTempFileInfo.dbId = tempPicInfo.dbId;
            }

            // The first folder whose first-image path contains the camera directory is swapped to
            // index 0. Example: camera at index 3 trades places with the entry at 0, which moves
            // to 3.
            int cameraIndex = -1;
            for (int i = 0; i < folderLstSize; i++) {
                PicFileInfo tempFileInfo = folderList.get(i);
                if (tempFileInfo.filePath != null && tempFileInfo.filePath.toLowerCase().contains(cameraDirPath)) {
                    hasCameraDir = true;
                    cameraIndex = i;
                    break;
                }
            }
            if (cameraIndex != -1 && cameraIndex != 0) {
                Collections.swap(folderList, cameraIndex, 0);
            }
        }
    }

    /**
     * Queries external images with all columns, no filter and no sort order. Returns null when the
     * URI is missing or the query throws.
     */
    private Cursor queryImages() {
        Uri mImageUri = MediaStore.Images.Media.getContentUri("external");
        Cursor cursor = null;
        if (mImageUri != null) {
            try {
                cursor = getContentResolver().query(mImageUri, null, null, null, null);
            } catch (Exception e) {
            }
        }
        return cursor;
    }


    /**
     * Switches the grid to the given folder's images and enters mode 2. A path not in
     * folderPicsMap leaves the screen unchanged.
     */
    public void changePicAdapter(String path, String title) {
        List<PicFileInfo> picFileInoList = folderPicsMap.get(path);
        if (picFileInoList != null) {
            picAdapter = new AlbumItemAdapter(AlbumActivity.this,
                    android.R.id.text1, picFileInoList);
            picGridView.setAdapter(picAdapter);
            picAdapter.notifyDataSetChanged();
            galleryLayout.setVisibility(View.GONE);
            picLayout.setVisibility(View.VISIBLE);
            gridTitleBar.setTitle(title);
            viewMode = 2;
        }
    }

    /**
     * Mode 2 returns to the folder list. Mode 1 returns to the camera grid when one exists and
     * finishes otherwise. Mode 0 finishes.
     */
    @Override
    public void onBackPressed() {
        if (viewMode == 1) {
            if (hasCameraDir
                    && folderPicsMap != null && folderPicsMap.size() > 0) {
                picAdapter = new AlbumItemAdapter(this, android.R.id.text1,
                        folderPicsMap.get(folderList.get(0).folderPath));
                picGridView.setAdapter(picAdapter);
                picLayout.setVisibility(View.VISIBLE);
                galleryLayout.setVisibility(View.GONE);
                viewMode = 0;
                gridTitleBar.setTitle(folderList.get(0).fileName);
            } else
                finish();
        } else if (viewMode == 2) {
            picLayout.setVisibility(View.GONE);
            galleryLayout.setVisibility(View.VISIBLE);
            viewMode = 1;
        } else if (viewMode == 0) {
            finish();
        } else {
            super.onBackPressed();
        }

    }


    /**
     * Builds resultPics from transferPics and selectedPicInfos, then hands off to a worker for
     * EXIF reading before finishing.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(selectCompleteBtn)) {
            resultPics = new ArrayList<>();
            // When the first transferPics item is a local image, it is matched first so it stays
            // at the head of the result. It is then removed from both lists, so the loop below
            // cannot add it again.
            if (localPicIndexes != null && localPicIndexes.size() > 0 && localPicIndexes.get(0) == 0) {
                PublicProductPicItem tempTransferPic = transferPics.get(0);
                for (int j = 0; j < selectedPicInfos.size(); j++) {
                    PicFileInfo tempPicInfo = selectedPicInfos.get(j);
                    boolean isSamePathPic = TextUtils.equals(tempTransferPic.path, tempPicInfo.filePath);
                    if (isSamePathPic) {
                        tempTransferPic.picWidth = tempPicInfo.picWidth;
                        tempTransferPic.picHeight = tempPicInfo.picHeight;
                        resultPics.add(tempTransferPic);
                        transferPics.remove(tempTransferPic);
                        selectedPicInfos.remove(tempPicInfo);
                        break;
                    }
                }
            }
            // Remaining transfer items keep their order. fromWhere 1 or 3 is copied as is, while a
            // local item is kept only if it is still selected, taking the size recorded at
            // selection time. Deselected local items are dropped.
            if (transferPics != null && transferPics.size() > 0) {
                for (int j = 0; j < transferPics.size(); j++) {
                    PublicProductPicItem tempTransferPic = transferPics.get(j);
                    if (tempTransferPic.fromWhere == 1 || tempTransferPic.fromWhere == 3) {
                        resultPics.add(tempTransferPic);
                    } else {
                        for (int k = 0; k < selectedPicInfos.size(); k++) {
                            PicFileInfo tempPicInfo = selectedPicInfos.get(k);
                            boolean isSamePathPic = TextUtils.equals(tempTransferPic.path, tempPicInfo.filePath);
                            if (isSamePathPic) {
                                tempTransferPic.picWidth = tempPicInfo.picWidth;
                                tempTransferPic.picHeight = tempPicInfo.picHeight;
                                resultPics.add(tempTransferPic);
                                selectedPicInfos.remove(tempPicInfo);
                                break;
                            }

                        }

                    }

                }
                // Selections left unmatched are new picks and are appended as fresh fromWhere 2
                // items.
                if (selectedPicInfos.size() > 0) {
                    for (int k = 0; k < selectedPicInfos.size(); k++) {
                        PublicProductPicItem publicProductPicItem;
                        PicFileInfo tempPicInfo = selectedPicInfos.get(k);
                        publicProductPicItem = new PublicProductPicItem();
                        publicProductPicItem.fromWhere = 2;
                        publicProductPicItem.picWidth = tempPicInfo.picWidth;
                        publicProductPicItem.picHeight = tempPicInfo.picHeight;
                        publicProductPicItem.path = tempPicInfo.filePath;
                        resultPics.add(publicProductPicItem);
                    }
                }

            } else {
                // With no transfer items, every selection becomes a new local item in tap order.
                PublicProductPicItem publicProductPicItem;
                for (int k = 0; k < selectedPicInfos.size(); k++) {
                    PicFileInfo tempPicInfo = selectedPicInfos.get(k);
                    publicProductPicItem = new PublicProductPicItem();
                    publicProductPicItem.fromWhere = 2;
                    publicProductPicItem.path = tempPicInfo.filePath;
                    publicProductPicItem.picWidth = tempPicInfo.picWidth;
                    publicProductPicItem.picHeight = tempPicInfo.picHeight;
                    resultPics.add(publicProductPicItem);

                }
            }


            // Runs off the UI thread because reading EXIF touches files.
            WorkingThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    for (int m = 0; m < resultPics.size(); m++) {
                        PublicProductPicItem pic = resultPics.get(m);
                        // Only local picks without a compressPath and wider or taller than 1024
                        // are flagged for compression. For example, 3000x2000 with
                        // ORIENTATION_ROTATE_90 gets degree 90, while 800x600 is left untouched.
                        if (pic.fromWhere == 2 && TextUtils.isEmpty(pic.compressPath) && (pic.picWidth > 1024 || pic.picHeight > 1024)) {
                            pic.isNeedComp = true;
                            ExifInterface exif = null;
                            try {
                                exif = new ExifInterface(pic.path);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // An unreadable file or an orientation other than the three rotations
                            // leaves the degree at 0.
                            int degress = 0;
                            if (exif != null) {
                                switch (exif.getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_UNDEFINED)) {
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        degress = 90;
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        degress = 180;
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        degress = 270;
                                        break;
                                }
                            }
                            pic.degree = degress;
                        }
                    }
                    // Message 0 makes resultHandler set the result and finish on the main thread
                    // once every pic is processed.
                    resultHandler.sendEmptyMessage(0);
                }
            });


        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album);
        Intent intent = getIntent();
        // Whenever the intent is non-null, its extras replace savedInstanceState, even when those
        // extras are null.
        Bundle bundle = savedInstanceState;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle != null) {
            remainPicCount = bundle.getInt(REMAIN_PIC_COUNTKEY);
            transferPics = (ArrayList<PublicProductPicItem>) bundle.getSerializable("transfer_pics");
            isFromTopic = bundle.getBoolean(IS_FROM_TOPIC, false);
        }

        // Binds the @From fields; every view field is null before this call.
        Injector.inject(this);
        galleryTitleBar.setBackgroundResource(R.color.black);
        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The adapter stores the holder and model in view tags. Deselecting frees a slot;
                // selecting needs a free slot.
                AlbumItemAdapter.AlbumItemViewHolder holder = (AlbumItemAdapter.AlbumItemViewHolder) view.getTag(R.id.tag_view);
                PicFileInfo picInfo = (PicFileInfo) view.getTag(R.id.tag_info);
                if (picInfo.iSelected) {
                    picInfo.iSelected = false;
                    holder.checkBox.setChecked(picInfo.iSelected);
                    remainPicCount++;
                    selectedPicInfos.remove(picInfo);
                    selectCompleteBtn.setText("完成(" + (8 - remainPicCount) + "/8)");
                } else if (!picInfo.iSelected) {
                    if (remainPicCount > 0) {
                        // inJustDecodeBounds reads only the dimensions without loading pixels, so
                        // the size check stays cheap.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(picInfo.filePath, options);
                        int tempPicWidth = options.outWidth;
                        int tempPicHeight = options.outHeight;
                        if (isFromTopic) {
                            // Images under 320 pixels on either side are rejected with a toast and
                            // not selected, e.g. 300x800 fails.
                            if (tempPicWidth >= 320 && tempPicHeight >= 320) {
                            } else {
                                YmToastUtils.showToast(AlbumActivity.this, "该图片像素较低，请选择其他图片（不能小于320*320）");
                                return;
                            }
                        } else {
                            if (tempPicWidth >= 320 && tempPicHeight >= 320) {
                            } else {
                                YmToastUtils.showToast(AlbumActivity.this, "该图片像素较低，请选择其他图片（不能小于320*320）");
                                return;
                            }

                        }
                        picInfo.iSelected = true;
                        holder.checkBox.setChecked(picInfo.iSelected);
                        remainPicCount--;
                        // The measured size is stored so onClick can copy it into the result
                        // items.
                        picInfo.picWidth = tempPicWidth;
                        picInfo.picHeight = tempPicHeight;
                        selectedPicInfos.add(picInfo);
                    } else {
                        YmToastUtils.showToast(AlbumActivity.this, "您最多只能添加8张图片！！");
                    }
                    selectCompleteBtn.setText("完成(" + (8 - remainPicCount) + "/8)");
                }


            }
        });
        // Image loading is paused during scrolling and resumed when the grid is idle.
        picGridView.setOnScrollListener(scrollListener);
        gridTitleBar.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Mode 0 finishes; mode 2 returns to the folder list; mode 1 does nothing.
                if (viewMode == 0) {
                    finish();
                } else if (viewMode == 2) {
                    showGalleryList();
                }
            }
        });
        galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // The folder entry is read from the row's tag, and its path selects the images to
                // show.
                PicFileInfo info = (PicFileInfo) view.getTag(R.id.tag_info);
                changePicAdapter(info.folderPath, info.fileName);
            }
        });

        // Started after the grid and list listeners are set; the adapters themselves arrive later
        // from onPostExecute.
        executeTask(task);


        gridTitleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                AlbumActivity.this.showGalleryList();
            }
        });
        galleryTitleBar.setLeftBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                AlbumActivity.this.finish();
            }
        });
        galleryTitleBar.setRightBtnListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                AlbumActivity.this.finish();
            }
        });
        selectCompleteBtn.setClickable(true);
        selectCompleteBtn.setOnClickListener(this);
        selectCompleteBtn.setText("完成(" + (8 - remainPicCount) + "/8)");
    }


    /**
     * Enters mode 1 and refreshes the folder list without rebuilding its adapter.
     */
    public void showGalleryList() {
        viewMode = 1;
        galleryLayout.setVisibility(View.VISIBLE);
        picLayout.setVisibility(View.GONE);
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * ImageHelper stays paused for both touch scrolling and flinging and resumes only on
     * SCROLL_STATE_IDLE.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    ImageHelper.resume();
                    break;
                default:
                    ImageHelper.pause();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }


    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this value back only when the activity has no intent.
        outState.putInt(REMAIN_PIC_COUNTKEY, remainPicCount);
    }


    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Refreshes both lists on return, since selection flags live in the shared PicFileInfo
     * objects.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (picAdapter != null) {
            picAdapter.notifyDataSetChanged();
        }
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
    }

}
